/*
 * Supplies this plug-in's UI text from one ResourceBundle, loaded once at class initialization
 * under the class's own fully qualified name. Each public String constant holds a bundle key and
 * is paired with a static accessor that fetches that key. Most accessors return the text as
 * stored, while quickOutlineNavigate, dbConnectionNotStarted and generatingIoModels pass it
 * through MessageFormat with their single argument as {0}. getMessage serves any key, including
 * ones with no accessor. Nothing is cached here beyond what ResourceBundle keeps itself, so every
 * call performs a lookup.
 */
package io.toro.coder.gloop.sql.ui;

import io.toro.coder.xtend.common.annotations.Messages;

import java.text.MessageFormat;
import java.util.ResourceBundle;

@Messages
@SuppressWarnings("all")
public class GloopSqlMessages {
  /**
   * Resolved with the default locale in effect when the class is first initialized, so a later
   * Locale.setDefault does not change the text. If no bundle by this base name is found, getBundle
   * throws MissingResourceException, which surfaces as ExceptionInInitializerError on the first
   * accessor call.
   */
  private static final ResourceBundle resourceBundle = ResourceBundle.getBundle(GloopSqlMessages.class.getName());
  
  /**
   * Returns the unformatted text for any key. As with ResourceBundle.getString, an unknown key
   * throws MissingResourceException and a null id throws NullPointerException.
   */
  public static String getMessage(final String id) {
    return resourceBundle.getString(id);
  }
  
  /**
   * Each key constant must match a property name in the bundle exactly; a mismatch still compiles
   * but fails with MissingResourceException when its accessor runs.
   */
  public final static String DELETE_AND_STMT_TIP = "delete_and_stmt_tip";
  
  /**
   * Plain accessors like this one return the stored text verbatim, so braces and single
   * apostrophes in the value reach the caller unchanged, unlike in the three formatted accessors.
   */
  public static String deleteAndStmtTip() {
    return resourceBundle.getString(DELETE_AND_STMT_TIP);
  }
  
  public final static String SELECT_OR_STMT = "select_or_stmt";
  
  public static String selectOrStmt() {
    return resourceBundle.getString(SELECT_OR_STMT);
  }
  
  public final static String SCHEMA_TABLE_MUST_BE_SELECTED = "schema_table_must_be_selected";
  
  public static String schemaTableMustBeSelected() {
    return resourceBundle.getString(SCHEMA_TABLE_MUST_BE_SELECTED);
  }
  
  public final static String UPDATE_OR_STMT_TIP = "update_or_stmt_tip";
  
  public static String updateOrStmtTip() {
    return resourceBundle.getString(UPDATE_OR_STMT_TIP);
  }
  
  public final static String EXPORT_TO_SQL_QUERY_WIZARD_TITLE = "export_to_sql_query_wizard_title";
  
  public static String exportToSqlQueryWizardTitle() {
    return resourceBundle.getString(EXPORT_TO_SQL_QUERY_WIZARD_TITLE);
  }
  
  public final static String SELECT_ALL_STMT_TIP = "select_all_stmt_tip";
  
  public static String selectAllStmtTip() {
    return resourceBundle.getString(SELECT_ALL_STMT_TIP);
  }
  
  public final static String QUICK_OUTLINE_NAVIGATE = "quick_outline_navigate";
  
  public static String quickOutlineNavigate(final Object ctrl) {
    // MessageFormat treats a single apostrophe as the start of quoted text, so a literal
    // apostrophe in this key's value must be written twice; otherwise the text after it, including
    // {0}, is left unsubstituted. GloopSqlQuickContentOutlineAdapter passes the formatted MOD1
    // keystroke name here.
    return MessageFormat.format(resourceBundle.getString(QUICK_OUTLINE_NAVIGATE), ctrl);
  }
  
  public final static String EXPORTING_SCHEMA_TABLE = "exporting_schema_table";
  
  public static String exportingSchemaTable() {
    return resourceBundle.getString(EXPORTING_SCHEMA_TABLE);
  }
  
  public final static String SELECT_AND_STMT_TIP = "select_and_stmt_tip";
  
  public static String selectAndStmtTip() {
    return resourceBundle.getString(SELECT_AND_STMT_TIP);
  }
  
  public final static String REFRESH_DB_INFO = "refresh_db_info";
  
  public static String refreshDbInfo() {
    return resourceBundle.getString(REFRESH_DB_INFO);
  }
  
  public final static String SELECT_ALL_STMT = "select_all_stmt";
  
  public static String selectAllStmt() {
    return resourceBundle.getString(SELECT_ALL_STMT);
  }
  
  public final static String WIZARD_DESC = "wizard_desc";
  
  public static String wizardDesc() {
    return resourceBundle.getString(WIZARD_DESC);
  }
  
  public final static String REFRESH_IO_MODELS = "refresh_io_models";
  
  public static String refreshIoModels() {
    return resourceBundle.getString(REFRESH_IO_MODELS);
  }
  
  public final static String DB_CONNECTION_NOT_STARTED = "db_connection_not_started";
  
  /**
   * Formatted like quickOutlineNavigate, with connectionName as {0}. A Number argument gets
   * default-locale grouping, e.g. 1234 shows as 1,234 in English.
   */
  public static String dbConnectionNotStarted(final Object connectionName) {
    return MessageFormat.format(resourceBundle.getString(DB_CONNECTION_NOT_STARTED), connectionName);
  }
  
  public final static String EXPORT_SCHEMA_TABLE_WIZARD_TITLE = "export_schema_table_wizard_title";
  
  public static String exportSchemaTableWizardTitle() {
    return resourceBundle.getString(EXPORT_SCHEMA_TABLE_WIZARD_TITLE);
  }
  
  public final static String DELETE_OR_STMT_TIP = "delete_or_stmt_tip";
  
  public static String deleteOrStmtTip() {
    return resourceBundle.getString(DELETE_OR_STMT_TIP);
  }
  
  public final static String GENERATING_IO_MODELS = "generating_io_models";
  
  /**
   * Formatted with servicePath as {0}; the same apostrophe rule applies to this key's text.
   */
  public static String generatingIoModels(final Object servicePath) {
    return MessageFormat.format(resourceBundle.getString(GENERATING_IO_MODELS), servicePath);
  }
  
  public final static String INSERT_STMT = "insert_stmt";
  
  public static String insertStmt() {
    return resourceBundle.getString(INSERT_STMT);
  }
  
  public final static String CONNECTION_NAME_MUST_BE_SELECTED = "connection_name_must_be_selected";
  
  public static String connectionNameMustBeSelected() {
    return resourceBundle.getString(CONNECTION_NAME_MUST_BE_SELECTED);
  }
  
  public final static String QUERY_TYPE_MUST_BE_SELECTED = "query_type_must_be_selected";
  
  public static String queryTypeMustBeSelected() {
    return resourceBundle.getString(QUERY_TYPE_MUST_BE_SELECTED);
  }
  
  public final static String SELECTION_MUST_BE_SQL_FILE = "selection_must_be_sql_file";
  
  public static String selectionMustBeSqlFile() {
    return resourceBundle.getString(SELECTION_MUST_BE_SQL_FILE);
  }
  
  public final static String INSERT_STMT_TIP = "insert_stmt_tip";
  
  public static String insertStmtTip() {
    return resourceBundle.getString(INSERT_STMT_TIP);
  }
  
  public final static String SELECT_AND_STMT = "select_and_stmt";
  
  public static String selectAndStmt() {
    return resourceBundle.getString(SELECT_AND_STMT);
  }
  
  public final static String WIZARD_TITLE = "wizard_title";
  
  public static String wizardTitle() {
    return resourceBundle.getString(WIZARD_TITLE);
  }
  
  public final static String SQL_GLOOP_SERVICE_MUST_BE_SELECTED = "sql_gloop_service_must_be_selected";
  
  public static String sqlGloopServiceMustBeSelected() {
    return resourceBundle.getString(SQL_GLOOP_SERVICE_MUST_BE_SELECTED);
  }
  
  public final static String DELETE_STMT = "delete_stmt";
  
  public static String deleteStmt() {
    return resourceBundle.getString(DELETE_STMT);
  }
  
  public final static String UPDATE_STMT_TIP = "update_stmt_tip";
  
  public static String updateStmtTip() {
    return resourceBundle.getString(UPDATE_STMT_TIP);
  }
  
  public final static String UPDATE_AND_STMT_TIP = "update_and_stmt_tip";
  
  public static String updateAndStmtTip() {
    return resourceBundle.getString(UPDATE_AND_STMT_TIP);
  }
  
  public final static String SELECT_OR_STMT_TIP = "select_or_stmt_tip";
  
  public static String selectOrStmtTip() {
    return resourceBundle.getString(SELECT_OR_STMT_TIP);
  }
  
  public final static String UPDATE_STMT = "update_stmt";
  
  public static String updateStmt() {
    return resourceBundle.getString(UPDATE_STMT);
  }
  
  public final static String UPDATE_OR_STMT = "update_or_stmt";
  
  public static String updateOrStmt() {
    return resourceBundle.getString(UPDATE_OR_STMT);
  }
  
  public final static String EXPORT_SQL_QUERY_WIZARD_TILE = "export_sql_query_wizard_tile";
  
  public static String exportSqlQueryWizardTile() {
    return resourceBundle.getString(EXPORT_SQL_QUERY_WIZARD_TILE);
  }
  
  public final static String DELETE_STMT_TIP = "delete_stmt_tip";
  
  public static String deleteStmtTip() {
    return resourceBundle.getString(DELETE_STMT_TIP);
  }
  
  public final static String DELETE_OR_STMT = "delete_or_stmt";
  
  public static String deleteOrStmt() {
    return resourceBundle.getString(DELETE_OR_STMT);
  }
  
  public final static String DELETE_AND_STMT = "delete_and_stmt";
  
  public static String deleteAndStmt() {
    return resourceBundle.getString(DELETE_AND_STMT);
  }
  
  public final static String UPDATE_AND_STMT = "update_and_stmt";
  
  public static String updateAndStmt() {
    return resourceBundle.getString(UPDATE_AND_STMT);
  }
  
  /**
   * A key missing from the loaded bundle and all of its parent bundles is reported only when its
   * accessor runs, not when the bundle loads, so every key here is checked lazily.
   */
  public final static String EXPORT_TO_SQL_QUERY_WIZARD_DESC = "export_to_sql_query_wizard_desc";
  
  public static String exportToSqlQueryWizardDesc() {
    return resourceBundle.getString(EXPORT_TO_SQL_QUERY_WIZARD_DESC);
  }
}
