/*
 * Turns a selected SQL gloop service file into a SQL query. init reads the file and keeps its base
 * name, connection pool name and query text. addPages seeds a new-query page with that connection
 * and name, and makeDatabaseQuery builds the query from the connection chosen on the page plus the
 * stored text. The location, extension and file name getters read from that page, so they work
 * only after addPages.
 */
package io.toro.coder.gloop.sql.ui.wizard;

import com.google.common.base.Objects;

import io.toro.coder.database.jdbc.ui.query.NewSqlQueryWizardPage;
import io.toro.coder.database.jdbc.ui.query.SqlQuery;
import io.toro.coder.database.ui.query.AbstractDatabaseQueryWizard;
import io.toro.coder.gloop.sql.ui.GloopSqlMessages;
import io.toro.coder.gloop.sql.ui.help.GloopSqlHelpContexts;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.text.DocumentReader;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.sql.CustomSqlService;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;

public class ExportGloopSqlServiceToSqlQueryWizard extends AbstractDatabaseQueryWizard<SqlQuery> {
    private NewSqlQueryWizardPage page;

    private String fileName;
    private String defaultConnection;
    private String queryValue;

    public ExportGloopSqlServiceToSqlQueryWizard() {
        super(GloopSqlMessages.exportToSqlQueryWizardTitle(), CoderUIPlugin.getImageDescriptor("database_wizard"));
    }

    @Override
    public void init(final IWorkbench workbench, final IStructuredSelection selection) {
        try {
            super.init(workbench, selection);
            Object firstElement = selection.getFirstElement();

            // Anything other than a gloop file is rejected with IllegalArgumentException; the cast
            // below expects the file to unmarshall to a CustomSqlService.
            if (firstElement instanceof IFile && Objects.equal(((IFile) firstElement).getFileExtension(), "gloop")) {
                final IFile gloopFile = (IFile) firstElement;
                // The base name drops the extension (orders.gloop gives orders) and becomes the
                // page's default name.
                this.fileName = FilenameUtils.getBaseName(gloopFile.getName());

                final CustomSqlService sqlGloopService;

                // try-with-resources closes the reader once the document text has been
                // unmarshalled.
                try (DocumentReader reader = DocumentReader.read(gloopFile)) {
                    sqlGloopService = (CustomSqlService) AbstractGloopService.unmarshall(reader.getDocument().get());
                }

                this.defaultConnection = sqlGloopService.getConnectionPoolName();
                this.queryValue = sqlGloopService.getQuery();
            } else {
                throw new IllegalArgumentException(GloopSqlMessages.sqlGloopServiceMustBeSelected());
            }
        } catch (Throwable e) {
            throw Exceptions.sneakyThrow(e);
        }
    }

    @Override
    public SqlQuery makeDatabaseQuery() {
        // operator_doubleArrow applies the lambda to the new SqlQuery and returns it. The
        // connection comes from the page, so the user's choice wins; the query text is always the
        // one read in init.
        return ObjectExtensions.operator_doubleArrow(new SqlQuery(), (SqlQuery it) -> {
            it.setConnection(this.page.getConnection());
            it.setQuery(this.queryValue);
        });
    }

    @Override
    public void addPages() {
        // Depends on init having run, because defaultConnection and fileName are set there.
        page = ObjectExtensions.operator_doubleArrow(new NewSqlQueryWizardPage(this.defaultConnection, this.fileName, GloopSqlMessages.exportToSqlQueryWizardTitle(),
            GloopSqlMessages.exportToSqlQueryWizardDesc()), (NewSqlQueryWizardPage it) -> {
            it.setHelpContextId(GloopSqlHelpContexts.EXPORT_GLOOP_SQL_SERVICE_TO_SQL_QUERY_WIZARD);
        });
        addPage(page);
    }

    public String getLocation() {
        return page.getLocation();
    }

    public String getFileExtension() {
        return page.getFileExtension();
    }

    /**
     * Returns the page's current file name, not the base name taken from the selected file.
     */
    public String fileName() {
        return page.getFileName();
    }
}
