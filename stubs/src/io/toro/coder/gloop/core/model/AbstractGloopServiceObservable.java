/*
 * Stand-in for the Gloop IDE model's AbstractGloopServiceObservable: wraps a service and its input and
 * output models; any change below it fires a "changed" property change.
 */
package io.toro.coder.gloop.core.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import io.toro.gloop.service.sql.AbstractSqlService;

public abstract class AbstractGloopServiceObservable extends GloopObjectObservable {
    protected final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final AbstractSqlService gloopService;
    private final GloopModelObservable inputModel;
    private final GloopModelObservable outputModel;
    private boolean readOnly;

    protected AbstractGloopServiceObservable(AbstractSqlService gloopService) {
        super(null, null);
        this.gloopService = gloopService;
        inputModel = new GloopModelObservable(this, gloopService.getInputModel());
        outputModel = new GloopModelObservable(this, gloopService.getOutputModel());
    }

    public AbstractSqlService getGloopService() {
        return gloopService;
    }

    public String getName() {
        return gloopService.getName();
    }

    public GloopModelObservable getInputModel() {
        return inputModel;
    }

    public GloopModelObservable getOutputModel() {
        return outputModel;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(property, listener);
    }

    protected void firePropertyChange(String property, Object oldValue, Object newValue) {
        changeSupport.firePropertyChange(property, oldValue, newValue);
        fireChanged();
    }

    @Override
    protected void fireChanged() {
        changeSupport.firePropertyChange("changed", null, gloopService);
    }
}
