/* Stand-in for the database plug-in's SchemaMetadata: a schema's tables with their columns. */
package io.toro.coder.database.ui.sql;

import java.util.List;
import java.util.Map;

import io.toro.martini.database.SchemaTableDatabase;

public class SchemaMetadata {
    private final String name;
    private final Map<SchemaTableDatabase.Table, List<SchemaTableDatabase.Table.Column>> tables;
    private SchemaList schemaList;

    public SchemaMetadata(String name, Map<SchemaTableDatabase.Table, List<SchemaTableDatabase.Table.Column>> tables) {
        this.name = name;
        this.tables = tables;
    }

    public String getName() {
        return name;
    }

    public Map<SchemaTableDatabase.Table, List<SchemaTableDatabase.Table.Column>> getTables() {
        return tables;
    }

    public SchemaList getSchemaList() {
        return schemaList;
    }

    void setSchemaList(SchemaList schemaList) {
        this.schemaList = schemaList;
    }
}
