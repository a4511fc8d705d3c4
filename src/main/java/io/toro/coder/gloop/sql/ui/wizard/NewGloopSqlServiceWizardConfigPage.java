package io.toro.coder.gloop.sql.ui.wizard;

import io.toro.coder.gloop.sql.ui.GloopSqlMessages;
import io.toro.gloop.service.sql.SqlServiceType;
import io.toro.martini.database.Database;

import org.eclipse.swt.widgets.Composite;

public class NewGloopSqlServiceWizardConfigPage extends AbstractNewGloopSqlServiceWizardConfigPage {
	
	/**
	 * Default page for a new service: no connection chosen and SELECT_SINGLE as the query type.
	 */
	NewGloopSqlServiceWizardConfigPage() {
		this(GloopSqlMessages.wizardTitle(), GloopSqlMessages.wizardDesc(), "", SqlServiceType.SELECT_SINGLE);
	}

	NewGloopSqlServiceWizardConfigPage(String pageName, String message, String connectionName, SqlServiceType queryType) {
		super(pageName, message, connectionName, queryType);
		// Callers may replace this help id after construction, as the export wizard does.
		setHelpContextId("io.toro.coder.gloop.sql.ui.gloop_sql_service_wizard");
	}

	@Override
	protected void doCreatePage(Composite container) {
		// no extra controls on this page
	}

	@Override
	protected Database.Type getDatabaseType() {
		// This page only offers JDBC databases.
		return Database.Type.JDBC;
	}
}
