/*
 * Stand-in for the IDE's IntegrateDatabaseManager (a workbench service): the connection pools of an
 * instance, read from the instance (GET api/coder/databases).
 */
package io.toro.coder.database.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.integrate.api.http.CoderHttpResponse;
import io.toro.coder.integrate.api.http.CoderHttpService;
import io.toro.martini.database.Database;
import io.toro.martini.database.SchemaTableDatabase;

public class IntegrateDatabaseManager {
    private final IntegrateInstanceManager instanceManager;
    private final CoderHttpService httpService;

    public IntegrateDatabaseManager(IntegrateInstanceManager instanceManager, CoderHttpService httpService) {
        this.instanceManager = instanceManager;
        this.httpService = httpService;
    }

    /** The pools of the named instance; none for an unknown instance or an instance that does not answer. */
    public List<Database<?>> getDatabases(String instanceName) {
        List<Database<?>> databases = new ArrayList<>();
        if (instanceName == null || instanceManager.getIntegrateInstanceStore().getInstanceByName(instanceName).isEmpty()) {
            return databases;
        }
        try {
            CoderHttpResponse<Map[]> response = httpService.from(instanceName).acceptJSON().get()
                    .url(url -> url.withCoderApi().paths("databases")).execute(Map[].class);
            for (Map<?, ?> pool : response.getContent()) {
                databases.add(new Pool((String) pool.get("name"), Database.Type.valueOf((String) pool.get("type")),
                        Database.Status.valueOf((String) pool.get("status"))));
            }
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
        return databases;
    }

    @SuppressWarnings("rawtypes")
    public Optional<Database> getDatabase(String instanceName, String databaseName) {
        return getDatabases(instanceName).stream().filter(d -> d.name().equals(databaseName)).map(Database.class::cast).findFirst();
    }

    private static final class Pool implements SchemaTableDatabase<Object> {
        private final String name;
        private final Type type;
        private final Status status;

        Pool(String name, Type type, Status status) {
            this.name = name;
            this.type = type;
            this.status = status;
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public Type type() {
            return type;
        }

        @Override
        public Status status() {
            return status;
        }
    }
}
