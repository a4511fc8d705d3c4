/* Stand-in for the IDE's image keys; each key is a blank placeholder icons/<key>.png of the stand-in bundle. */
package io.toro.coder.ui;

public interface Images {
    String GLOOP_SQL = "gloop_sql";
    String GLOOP_SQL_WIZARD = "gloop_sql_wizard";
    String REFRESH = "refresh";
    String WARNING = "warning";
}
