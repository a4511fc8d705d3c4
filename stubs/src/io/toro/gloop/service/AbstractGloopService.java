/* Stand-in for the Gloop runtime's AbstractGloopService: a service marshalled to and from JSON. */
package io.toro.gloop.service;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import io.toro.gloop.exception.GloopException;
import io.toro.gloop.service.sql.CustomSqlService;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "serviceType")
@JsonSubTypes(@JsonSubTypes.Type(value = CustomSqlService.class, name = CustomSqlService.SERVICE_TYPE))
public abstract class AbstractGloopService {
    private static final ObjectMapper MAPPER = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String marshall() {
        return marshall(this);
    }

    /** The concrete service class is picked by the JSON's "serviceType". */
    public static AbstractGloopService unmarshall(String json) throws GloopException {
        return unmarshall(json, AbstractGloopService.class);
    }

    public static String marshall(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T unmarshall(String json, Class<T> type) throws GloopException {
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new GloopException("Not a valid Gloop document: " + e.getOriginalMessage(), e);
        }
    }
}
