/*
 * Supplies the configuration page for new Gloop SQL services on JDBC databases and adds no
 * controls of its own. The no-argument constructor uses the default title and description, an
 * empty connection name and SELECT_SINGLE.
 */
package io.toro.coder.gloop.sql.ui.wizard;

import io.toro.coder.gloop.sql.ui.GloopSqlMessages;
import io.toro.coder.gloop.sql.ui.help.GloopSqlHelpContexts;
import io.toro.gloop.service.sql.SqlServiceType;
import io.toro.martini.database.Database;

import org.eclipse.swt.widgets.Composite;

public class NewGloopSqlServiceWizardConfigPage extends AbstractNewGloopSqlServiceWizardConfigPage {
	
	NewGloopSqlServiceWizardConfigPage() {
		this(GloopSqlMessages.wizardTitle(), GloopSqlMessages.wizardDesc(), "", SqlServiceType.SELECT_SINGLE);
	}

	NewGloopSqlServiceWizardConfigPage(String title, String message, String connectionName, SqlServiceType queryType) {
		super(title, message, connectionName, queryType);
		// Callers can replace this help context after construction, as the export wizard does.
		setHelpContextId(GloopSqlHelpContexts.GLOOP_SQL_SERVICE_WIZARD);
	}

	@Override
	protected void doCreatePage(Composite container) {
		// no extra controls on this page
	}

	@Override
	protected Database.Type getDatabaseType() {
		return Database.Type.JDBC;
	}
}
