/* Stand-in for the Gloop IDE model's observable of a SQL service. */
package io.toro.coder.gloop.sql.core;

import io.toro.coder.gloop.core.model.AbstractGloopServiceObservable;
import io.toro.gloop.service.sql.CustomSqlService;
import io.toro.gloop.service.sql.SqlServiceType;

public class GloopSqlServiceObservable extends AbstractGloopServiceObservable {

    public GloopSqlServiceObservable(CustomSqlService service) {
        super(service);
    }

    private CustomSqlService service() {
        return (CustomSqlService) getGloopService();
    }

    public String getConnectionName() {
        return service().getConnectionPoolName();
    }

    public void setConnectionName(String connectionName) {
        String old = getConnectionName();
        service().setConnectionPoolName(connectionName);
        firePropertyChange("connectionName", old, connectionName);
    }

    public SqlServiceType getSqlType() {
        return service().getSqlType();
    }

    public void setSqlType(SqlServiceType sqlType) {
        SqlServiceType old = getSqlType();
        service().setSqlType(sqlType);
        firePropertyChange("sqlType", old, sqlType);
    }

    public String getQuery() {
        return service().getQuery();
    }

    public void setQuery(String query) {
        String old = getQuery();
        service().setQuery(query);
        firePropertyChange("query", old, query);
    }
}
