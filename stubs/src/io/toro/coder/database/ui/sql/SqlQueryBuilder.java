/*
 * Stand-in for the database plug-in's SqlQueryBuilder: statements for a table or some of its columns.
 * Values are named parameters after the columns (":id"), never literals.
 */
package io.toro.coder.database.ui.sql;

import java.util.List;
import java.util.stream.Collectors;

import io.toro.martini.database.SchemaTableDatabase.Table;
import io.toro.martini.database.SchemaTableDatabase.Table.Column;

public final class SqlQueryBuilder {
    private SqlQueryBuilder() {
    }

    public static String generateSelectStatement(Table table) {
        return "SELECT * FROM " + tableName(table);
    }

    public static String generateSelectAndStatement(List<Column> columns) {
        return generateSelectStatement(columns.get(0).table()) + " WHERE " + conditions(columns, " AND ");
    }

    public static String generateSelectOrStatement(List<Column> columns) {
        return generateSelectStatement(columns.get(0).table()) + " WHERE " + conditions(columns, " OR ");
    }

    public static String generateInsertStatement(Table table) {
        return generateInsertStatement(table.columns());
    }

    public static String generateInsertStatement(List<Column> columns) {
        return "INSERT INTO " + tableName(columns.get(0).table())
                + " (" + columns.stream().map(Column::name).collect(Collectors.joining(", ")) + ")"
                + " VALUES (" + columns.stream().map(c -> ":" + c.name()).collect(Collectors.joining(", ")) + ")";
    }

    private static String conditions(List<Column> columns, String operator) {
        return columns.stream().map(c -> c.name() + " = :" + c.name()).collect(Collectors.joining(operator));
    }

    private static String tableName(Table table) {
        return table.schemaName() == null || table.schemaName().isEmpty() ? table.name() : table.schemaName() + "." + table.name();
    }
}
