/* Stand-in for the Gloop runtime's GloopObject: a named, typed property of a Gloop model. */
package io.toro.gloop.object;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import io.toro.gloop.object.property.GloopModel;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "kind", defaultImpl = GloopObject.class)
@JsonSubTypes({ @JsonSubTypes.Type(value = GloopObject.class, name = "property"), @JsonSubTypes.Type(value = GloopModel.class, name = "model") })
public class GloopObject {
    private String name;
    private String type;

    public GloopObject() {
    }

    public GloopObject(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
