/*
 * Stand-in for the IDE's DataBindingContext: binds a viewer's single selection to a value and shows the
 * validator's answer on the value (null meaning OK) as a validation status of the context.
 */
package io.toro.coder.ui.databind;

import java.util.function.Function;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.validation.MultiValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.viewers.StructuredViewer;

public class DataBindingContext extends org.eclipse.core.databinding.DataBindingContext {

    public <T> void bind(StructuredViewer viewer, IObservableValue<T> value, Function<T, IStatus> validator) {
        bindValue(ViewerProperties.singleSelection().observe(viewer), value);
        addValidationStatusProvider(new MultiValidator() {
            @Override
            protected IStatus validate() {
                IStatus status = validator.apply(value.getValue());
                return status == null ? ValidationStatus.ok() : status;
            }
        });
    }

    /** Validates every binding again; the validators follow the values they read by themselves. */
    public void refreshValidationStatus() {
        getBindings().forEach(b -> b.validateTargetToModel());
    }
}
