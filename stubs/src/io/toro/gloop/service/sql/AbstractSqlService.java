/* Stand-in for the Gloop runtime's AbstractSqlService: a service that runs a statement on a connection pool. */
package io.toro.gloop.service.sql;

import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.service.AbstractGloopService;

public abstract class AbstractSqlService extends AbstractGloopService {
    private String connectionPoolName;
    private SqlServiceType sqlType;
    private GloopModel inputModel = new GloopModel("input");
    private GloopModel outputModel = new GloopModel("output");

    public String getConnectionPoolName() {
        return connectionPoolName;
    }

    public void setConnectionPoolName(String connectionPoolName) {
        this.connectionPoolName = connectionPoolName;
    }

    public SqlServiceType getSqlType() {
        return sqlType;
    }

    public void setSqlType(SqlServiceType sqlType) {
        this.sqlType = sqlType;
    }

    public GloopModel getInputModel() {
        return inputModel;
    }

    public void setInputModel(GloopModel inputModel) {
        this.inputModel = inputModel;
    }

    public GloopModel getOutputModel() {
        return outputModel;
    }

    public void setOutputModel(GloopModel outputModel) {
        this.outputModel = outputModel;
    }
}
