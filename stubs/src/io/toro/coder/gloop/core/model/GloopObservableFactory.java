/* Stand-in for the Gloop IDE model's GloopObservableFactory. */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.object.GloopObject;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.resolver.GloopResolver;

public final class GloopObservableFactory {
    private GloopObservableFactory() {
    }

    public static GloopObjectObservable make(GloopResolver resolver, boolean readOnly, GloopObjectObservable parent, GloopObject object) {
        return make(parent, object);
    }

    static GloopObjectObservable make(GloopObjectObservable parent, GloopObject object) {
        return object instanceof GloopModel ? new GloopModelObservable(parent, (GloopModel) object) : new GloopObjectObservable(parent, object);
    }
}
