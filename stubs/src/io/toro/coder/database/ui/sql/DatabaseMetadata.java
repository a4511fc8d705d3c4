/*
 * Stand-in for the database plug-in's DatabaseMetadata: the schemas of one connection pool, loaded on
 * first use by the loader its content provider sets, dropped by clear().
 */
package io.toro.coder.database.ui.sql;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class DatabaseMetadata {
    private String connectionPoolName;
    private Function<String, List<SchemaMetadata>> loader;
    private List<SchemaMetadata> schemas;

    public String getConnectionPoolName() {
        return connectionPoolName;
    }

    public void setConnectionPoolName(String connectionPoolName) {
        this.connectionPoolName = connectionPoolName;
        clear();
    }

    public void setLoader(Function<String, List<SchemaMetadata>> loader) {
        this.loader = loader;
    }

    public synchronized List<SchemaMetadata> getSchemas() {
        if (schemas == null && loader != null && connectionPoolName != null) {
            schemas = loader.apply(connectionPoolName);
        }
        return schemas == null ? Collections.emptyList() : schemas;
    }

    public synchronized void clear() {
        schemas = null;
    }
}
