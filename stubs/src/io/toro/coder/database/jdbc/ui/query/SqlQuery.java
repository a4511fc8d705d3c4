/* Stand-in for the database plug-in's SqlQuery: the content of a .sql query file. */
package io.toro.coder.database.jdbc.ui.query;

public class SqlQuery {
    private String connection;
    private String query;

    public String getConnection() {
        return connection;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
