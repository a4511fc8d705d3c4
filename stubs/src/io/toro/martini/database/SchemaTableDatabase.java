/* Stand-in for the server runtime's SchemaTableDatabase: a database of schemas, tables and columns. */
package io.toro.martini.database;

public interface SchemaTableDatabase<T> extends Database<T> {

    interface Table {
        String name();

        String schemaName();

        String catalogName();

        java.util.List<Column> columns();

        interface Column {
            String name();

            String typeName();

            Table table();
        }
    }
}
