/* Stand-in for the Gloop IDE model's SetPropertyOperation: an undoable set of a bean property. */
package io.toro.coder.gloop.core.operation;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SetPropertyOperation extends AbstractOperation {
    private final Object bean;
    private final PropertyDescriptor property;
    private final Object value;
    private Object oldValue;

    public SetPropertyOperation(Object bean, String propertyName, Object value) {
        super("Set " + propertyName);
        this.bean = bean;
        this.value = value;
        try {
            this.property = new PropertyDescriptor(propertyName, bean.getClass());
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        oldValue = invoke(property.getReadMethod());
        return redo(monitor, info);
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        invoke(property.getWriteMethod(), value);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        invoke(property.getWriteMethod(), oldValue);
        return Status.OK_STATUS;
    }

    private Object invoke(java.lang.reflect.Method method, Object... args) throws ExecutionException {
        try {
            return method.invoke(bean, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new ExecutionException("Cannot set " + property.getName(), e);
        }
    }
}
