/* Stand-in for the Gloop IDE model's GloopSqlObservableFactory. */
package io.toro.coder.gloop.sql.core;

import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.sql.CustomSqlService;

public final class GloopSqlObservableFactory {
    private GloopSqlObservableFactory() {
    }

    public static GloopSqlServiceObservable make(GloopResolver resolver, CustomSqlService service) {
        return new GloopSqlServiceObservable(service);
    }
}
