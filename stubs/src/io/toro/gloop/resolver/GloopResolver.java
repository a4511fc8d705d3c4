/* Stand-in for the Gloop runtime's GloopResolver: finds Gloop models and services by reference. */
package io.toro.gloop.resolver;

import java.util.Optional;

import io.toro.gloop.object.GloopObject;

public interface GloopResolver {
    Optional<GloopObject> resolve(String reference);
}
