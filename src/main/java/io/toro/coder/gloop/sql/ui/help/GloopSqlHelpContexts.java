/*
 * Holds the help context ID strings that the SQL service UI attaches to its navigator file, its
 * editor and its wizards. Each ID starts with the plug-in ID named in the annotation.
 */
package io.toro.coder.gloop.sql.ui.help;

import io.toro.coder.help.HelpContextConstants;

@HelpContextConstants(pluginId = "io.toro.coder.gloop.sql.ui")
public abstract class GloopSqlHelpContexts {

    public static final String NAVIGATOR_GLOOP_SQL_SERVICE_FILE = "io.toro.coder.gloop.sql.ui.navigator_gloop_sql_service_file";
    public static final String GLOOP_SQL_SERVICE_EDITOR = "io.toro.coder.gloop.sql.ui.gloop_sql_service_editor";

    public static final String GLOOP_SQL_SERVICE_WIZARD = "io.toro.coder.gloop.sql.ui.gloop_sql_service_wizard";
    public static final String EXPORT_SQL_QUERY_TO_GLOOP_SQL_SERVICE_WIZARD =
        "io.toro.coder.gloop.sql.ui.export_sql_query_to_gloop_sql_service_wizard";
    public static final String EXPORT_GLOOP_SQL_SERVICE_TO_SQL_QUERY_WIZARD =
        "io.toro.coder.gloop.sql.ui.export_gloop_sql_service_to_sql_query_wizard";

    /**
     * The constructor is private and always throws, so no instance can be created from inside the
     * class either.
     */
    private GloopSqlHelpContexts() {
        throw new UnsupportedOperationException();
    }
}
