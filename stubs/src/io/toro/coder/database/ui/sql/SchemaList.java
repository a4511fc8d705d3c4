/* Stand-in for the database plug-in's SchemaList: the schemas of a database's metadata. */
package io.toro.coder.database.ui.sql;

import java.util.List;

public class SchemaList {
    private final DatabaseMetadata databaseMetadata;
    private final List<SchemaMetadata> schemas;

    public SchemaList(DatabaseMetadata databaseMetadata, List<SchemaMetadata> schemas) {
        this.databaseMetadata = databaseMetadata;
        this.schemas = schemas;
        schemas.forEach(s -> s.setSchemaList(this));
    }

    public DatabaseMetadata getDatabaseMetadata() {
        return databaseMetadata;
    }

    public List<SchemaMetadata> getSchemas() {
        return schemas;
    }
}
