/*
 * Stand-in for the Gloop IDE model's GloopModelObservable: its property list writes through to the
 * model's children and reports every change up to the service.
 */
package io.toro.coder.gloop.core.model;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import io.toro.gloop.object.GloopObject;
import io.toro.gloop.object.property.GloopModel;

public class GloopModelObservable extends GloopObjectObservable {
    private final List<GloopObjectObservable> properties = new ArrayList<>();

    public GloopModelObservable(GloopObjectObservable parent, GloopModel model) {
        super(parent, model);
        for (GloopObject child : model.getGloopProperties()) {
            properties.add(GloopObservableFactory.make(this, child));
        }
    }

    public GloopModel getGloopModel() {
        return (GloopModel) gloopObject;
    }

    public List<GloopObjectObservable> getProperties() {
        return new AbstractList<GloopObjectObservable>() {
            @Override
            public GloopObjectObservable get(int index) {
                return properties.get(index);
            }

            @Override
            public int size() {
                return properties.size();
            }

            @Override
            public void add(int index, GloopObjectObservable element) {
                element.parent = GloopModelObservable.this;
                properties.add(index, element);
                getGloopModel().getGloopProperties().add(index, element.getGloopObject());
                fireChanged();
            }

            @Override
            public GloopObjectObservable remove(int index) {
                getGloopModel().getGloopProperties().remove(index);
                GloopObjectObservable removed = properties.remove(index);
                fireChanged();
                return removed;
            }
        };
    }
}
