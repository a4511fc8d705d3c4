/*
 * Tests the two export wizards that turn a Gloop SQL service into a .sql query file and a query
 * file into a service. It also covers how three export wizards refuse a folder selection and which
 * navigator help context .gloop files get. Query files are written and read back with the
 * workbench's DatabaseQuerySerializer, so the tests compare parsed objects rather than raw text.
 * Wizards are opened on the file they export and finished with the values their pages propose.
 */
package io.toro.coder.gloop.sql.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import io.toro.coder.database.jdbc.ui.query.SqlQuery;
import io.toro.coder.database.ui.query.DatabaseQuerySerializer;
import io.toro.coder.gloop.sql.ui.help.GloopSqlHelpContexts;
import io.toro.coder.gloop.sql.ui.wizard.AbstractNewGloopSqlServiceWizardConfigPage;
import io.toro.coder.help.provider.NavigatorHelpContexts;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.sql.CustomSqlService;
import io.toro.gloop.service.sql.SqlServiceType;

/** The query export wizards and the help context of navigator selections. */
public class QueryExportAndHelpTest {
    private static final String TO_SQL = "io.toro.coder.gloop.sql.ui.ExportGloopSqlServiceToSqlQueryWizard";
    private static final String TO_GLOOP = "io.toro.coder.gloop.sql.ui.ExportSqlQueryToGloopSqlServiceWizard";
    /**
     * The serializer is a workbench service, used here both to write query files and to parse the
     * exported ones.
     */
    private final DatabaseQuerySerializer serializer = PlatformUI.getWorkbench().getService(DatabaseQuerySerializer.class);

    private static String read(IFile file) throws Exception {
        return new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
    }

    private IFile sqlFile(String name, String connection, String query) throws Exception {
        SqlQuery sql = new SqlQuery();
        sql.setConnection(connection);
        sql.setQuery(query);
        IFile file = UI.codeFolder().getFile(name + ".sql");
        // The file is created in the code folder with force set, holding the serialized query.
        file.create(new ByteArrayInputStream(serializer.serialize(sql).getBytes(StandardCharsets.UTF_8)), true, null);
        return file;
    }

    @Test
    public void gloopServiceIsExportedToAQueryFileWithItsQueryAndConnection() throws Exception {
        IFile service = UI.createService("OrdersOf", "shop", "SELECT * FROM orders WHERE customer_id = :customerId");
        UI.sync(() -> {
            UI.Dialog dialog = UI.open(PlatformUI.getWorkbench().getExportWizardRegistry(), TO_SQL, service);
            // The first page proposes the service's name, OrdersOf, for the query file, and the
            // connection Combo shows the service's pool.
            assertEquals("OrdersOf", UI.find(dialog.getCurrentPage().getControl(), Text.class).get(1).getText());
            assertEquals("shop", UI.find(dialog.getCurrentPage().getControl(), Combo.class).get(0).getText());
            dialog.finish();
            return null;
        });
        SqlQuery query = serializer.deserialize(read(UI.codeFolder().getFile("OrdersOf.sql")), SqlQuery.class);
        assertEquals("shop", query.getConnection());
        assertEquals("SELECT * FROM orders WHERE customer_id = :customerId", query.getQuery());
    }

    @Test
    public void updateQueryIsExportedToAnUpdateServiceOfItsConnection() throws Exception {
        // The query file names archive and holds an UPDATE statement; the resulting service must
        // keep both, with its type set to UPDATE.
        IFile sql = sqlFile("SetTotal", "archive", "UPDATE orders SET total = :total WHERE id = :id");
        UI.sync(() -> {
            UI.Dialog dialog = UI.open(PlatformUI.getWorkbench().getExportWizardRegistry(), TO_GLOOP, sql);
            List<Text> texts = UI.find(dialog.getCurrentPage().getControl(), Text.class);
            // The location is proposed as the code folder and the service name as the query file's
            // base name, SetTotal.
            assertEquals(UI.codeFolder().getFullPath().toString(), texts.get(0).getText());
            assertEquals("SetTotal", texts.get(1).getText());
            dialog.next();
            assertEquals("archive", UI.find(dialog.getCurrentPage().getControl(), Combo.class).get(0).getText());
            dialog.finish();
            return null;
        });
        CustomSqlService service = (CustomSqlService) AbstractGloopService.unmarshall(read(UI.codeFolder().getFile("SetTotal.gloop")));
        assertEquals("UPDATE orders SET total = :total WHERE id = :id", service.getQuery());
        assertEquals(SqlServiceType.UPDATE, service.getSqlType());
        assertEquals("archive", service.getConnectionPoolName());
    }

    @Test
    public void configPageShowsWhyAConnectionIsMissing() throws Exception {
        IFile sql = sqlFile("NoConnection", "shop", "DELETE FROM orders WHERE id = :id");
        UI.sync(() -> {
            UI.Dialog dialog = UI.open(PlatformUI.getWorkbench().getExportWizardRegistry(), TO_GLOOP, sql);
            dialog.next();
            AbstractNewGloopSqlServiceWizardConfigPage page = (AbstractNewGloopSqlServiceWizardConfigPage) dialog.getCurrentPage();
            // The config page sets its type from the statement, so a DELETE query gives DELETE.
            assertEquals(SqlServiceType.DELETE, page.getQueryType());
            Combo connections = UI.find(page.getControl(), Combo.class).get(0);
            // Clearing the Combo gives the missing-selection message; pointing the page at an
            // instance named nowhere then gives the no-connections message, and Finish stays
            // disabled throughout.
            connections.deselectAll();
            UI.select(connections);
            assertEquals("A connection name must be selected", page.getErrorMessage());
            page.setIntegrateInstanceName("nowhere");
            assertEquals("There are no available connections", page.getErrorMessage());
            assertFalse(dialog.button(IDialogConstants.FINISH_ID).isEnabled());
            dialog.close();
            return null;
        });
    }

    @Test
    public void exportWizardsRefuseOtherSelectionsWithTheirMessage() throws Exception {
        assertEquals("The selection must be a SQL query (.sql) file", refusal(TO_GLOOP));
        assertEquals("The selection must be a Gloop SQL service (.gloop) file", refusal(TO_SQL));
        assertEquals("The selection must be a database table", refusal("io.toro.coder.gloop.sql.ui.ExportSchemaTableToGloopModelWizard"));
    }

    private static String refusal(String wizard) throws Exception {
        // The wizard is created straight from its registry entry, without a dialog, so only its
        // init is exercised.
        IWorkbenchWizard export = PlatformUI.getWorkbench().getExportWizardRegistry().findWizard(wizard).createWizard();
        try {
            // A folder is given as selection. A refusal surfaces from the call as an
            // IllegalStateException whose cause holds the message, and null comes back if init
            // accepts.
            UI.sync(() -> export.init(PlatformUI.getWorkbench(), new StructuredSelection(UI.codeFolder())));
            return null;
        } catch (IllegalStateException e) {
            return e.getCause().getMessage();
        }
    }

    @Test
    public void helpContextIsGivenForSqlServiceFilesOnly() throws Exception {
        IFile service = UI.createService("Helped", "shop", "SELECT 1");
        IFile other = UI.codeFolder().getFile("Other.gloop");
        // A .gloop file whose serviceType is flow is not a SQL service; it gets no context id, and
        // neither does a plain folder.
        other.create(new ByteArrayInputStream("{ \"serviceType\" : \"flow\" }".getBytes(StandardCharsets.UTF_8)), true, null);

        assertEquals(GloopSqlHelpContexts.NAVIGATOR_GLOOP_SQL_SERVICE_FILE, NavigatorHelpContexts.getContextId(new StructuredSelection(service)));
        assertNull(NavigatorHelpContexts.getContextId(new StructuredSelection(other)));
        assertNull(NavigatorHelpContexts.getContextId(new StructuredSelection(UI.codeFolder())));
    }
}
