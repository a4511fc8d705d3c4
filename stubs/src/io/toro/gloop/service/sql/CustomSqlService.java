/* Stand-in for the Gloop runtime's CustomSqlService: a SQL service with a user-written statement. */
package io.toro.gloop.service.sql;

public class CustomSqlService extends AbstractSqlService {
    public static final String SERVICE_TYPE = "sql";

    private String query;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
