/* Stand-in for the IDE's LabelBuilder. */
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Creates an SWT.NONE label with its text.
 */
public class LabelBuilder extends ControlBuilder<Label, LabelBuilder> {
    private LabelBuilder(Label label) {
        super(label);
    }

    public static LabelBuilder newLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        return new LabelBuilder(label);
    }
}
