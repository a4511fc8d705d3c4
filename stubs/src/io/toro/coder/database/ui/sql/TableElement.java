/* Stand-in for the database plug-in's TableElement: a table node of the database tree, with its columns. */
package io.toro.coder.database.ui.sql;

import java.util.List;

import io.toro.martini.database.SchemaTableDatabase;

public class TableElement {
    private final TableList tableList;
    private final SchemaTableDatabase.Table table;
    private final List<SchemaTableDatabase.Table.Column> columns;

    public TableElement(TableList tableList, SchemaTableDatabase.Table table, List<SchemaTableDatabase.Table.Column> columns) {
        this.tableList = tableList;
        this.table = table;
        this.columns = columns;
    }

    public TableList getTableList() {
        return tableList;
    }

    public SchemaTableDatabase.Table getTable() {
        return table;
    }

    public List<SchemaTableDatabase.Table.Column> getColumns() {
        return columns;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TableElement && ((TableElement) o).table.equals(table);
    }

    @Override
    public int hashCode() {
        return table.hashCode();
    }
}
