/* Stand-in for the database plug-in's SchemaElement: a schema node of the database tree. */
package io.toro.coder.database.ui.sql;

import java.util.Objects;

public class SchemaElement {
    private final SchemaList schemaList;
    private final SchemaMetadata schemaMetadata;

    public SchemaElement(SchemaList schemaList, SchemaMetadata schemaMetadata) {
        this.schemaList = schemaList;
        this.schemaMetadata = schemaMetadata;
    }

    public SchemaList getSchemaList() {
        return schemaList;
    }

    public SchemaMetadata getSchemaMetadata() {
        return schemaMetadata;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SchemaElement && Objects.equals(((SchemaElement) o).schemaMetadata.getName(), schemaMetadata.getName());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(schemaMetadata.getName());
    }
}
