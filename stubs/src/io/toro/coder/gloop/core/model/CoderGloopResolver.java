/* Stand-in for the Gloop IDE model's CoderGloopResolver: resolves Gloop references in the workspace. */
package io.toro.coder.gloop.core.model;

import java.util.Optional;

import io.toro.gloop.resolver.GloopResolver;

public final class CoderGloopResolver {
    private CoderGloopResolver() {
    }

    /** A resolver that knows no references. */
    public static GloopResolver empty() {
        return reference -> Optional.empty();
    }
}
