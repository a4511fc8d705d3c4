/*
 * Stand-in for the database plug-in's DatabaseQuerySerializer (a workbench service): a query file is a
 * first line "-- connection: <name>" followed by the query text.
 */
package io.toro.coder.database.ui.query;

import io.toro.coder.database.jdbc.ui.query.SqlQuery;

public class DatabaseQuerySerializer {
    private static final String CONNECTION = "-- connection: ";

    public String serialize(SqlQuery query) {
        return CONNECTION + (query.getConnection() == null ? "" : query.getConnection()) + "\n" + query.getQuery();
    }

    public <T> T deserialize(String content, Class<T> type) {
        SqlQuery query = new SqlQuery();
        if (content.startsWith(CONNECTION)) {
            int end = content.indexOf('\n') < 0 ? content.length() : content.indexOf('\n');
            String connection = content.substring(CONNECTION.length(), end).trim();
            query.setConnection(connection.isEmpty() ? null : connection);
            content = content.substring(Math.min(end + 1, content.length()));
        }
        query.setQuery(content);
        return type.cast(query);
    }
}
