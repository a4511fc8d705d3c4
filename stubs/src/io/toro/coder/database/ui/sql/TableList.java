/* Stand-in for the database plug-in's TableList: the "Tables" node of a schema in the database tree. */
package io.toro.coder.database.ui.sql;

public class TableList {
    private final SchemaElement schemaElement;

    public TableList(SchemaElement schemaElement) {
        this.schemaElement = schemaElement;
    }

    public SchemaElement getSchemaElement() {
        return schemaElement;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TableList && ((TableList) o).schemaElement.equals(schemaElement);
    }

    @Override
    public int hashCode() {
        return schemaElement.hashCode() + 1;
    }
}
