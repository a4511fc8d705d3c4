/* Stand-in for the Gloop runtime's GloopModel: a Gloop object with named children, marshalled as JSON. */
package io.toro.gloop.object.property;

import java.util.ArrayList;
import java.util.List;

import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.GloopObject;
import io.toro.gloop.service.AbstractGloopService;

public class GloopModel extends GloopObject {
    private List<GloopObject> gloopProperties = new ArrayList<>();

    public GloopModel() {
    }

    public GloopModel(String name) {
        super(name, "model");
    }

    public List<GloopObject> getGloopProperties() {
        return gloopProperties;
    }

    public void setGloopProperties(List<GloopObject> gloopProperties) {
        this.gloopProperties = gloopProperties;
    }

    /** The child named by a reference such as {@code "input$Gloop"}, or null. */
    public GloopObject get(String reference) {
        String name = getNameFromReference(reference);
        return gloopProperties.stream().filter(p -> name.equals(p.getName())).findFirst().orElse(null);
    }

    /** {@code "input$Gloop"} and {@code "a.b.input"} both name {@code "input"}. */
    public static String getNameFromReference(String reference) {
        String name = reference.contains("$") ? reference.substring(0, reference.indexOf('$')) : reference;
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public String marshall() {
        return AbstractGloopService.marshall(this);
    }

    public static Object unmarshall(String json) throws GloopException {
        return AbstractGloopService.unmarshall(json, GloopObject.class);
    }
}
