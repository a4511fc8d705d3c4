/*
 * Stand-in for the Gloop IDE model's observable of one Gloop object: changes made through it are
 * written to the object and reported up to the service observable as a "changed" event.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.object.GloopObject;

public class GloopObjectObservable {
    protected final GloopObject gloopObject;
    protected GloopObjectObservable parent;

    public GloopObjectObservable(GloopObjectObservable parent, GloopObject gloopObject) {
        this.parent = parent;
        this.gloopObject = gloopObject;
    }

    public GloopObject getGloopObject() {
        return gloopObject;
    }

    protected void fireChanged() {
        if (parent != null) {
            parent.fireChanged();
        }
    }
}
