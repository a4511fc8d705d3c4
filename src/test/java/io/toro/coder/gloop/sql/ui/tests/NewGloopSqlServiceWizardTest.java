/*
 * Runs the new Gloop SQL service wizard through its pages and checks either the .gloop file it
 * writes or the location page's error. The first page takes a location in its first Text and a
 * name in its second. The next page offers connection pools in a Combo and service types in a
 * Table whose rows are indexed by SqlServiceType ordinal.
 */
package io.toro.coder.gloop.sql.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.sql.CustomSqlService;
import io.toro.gloop.service.sql.SqlServiceType;

/** File > New > Gloop SQL Service. */
public class NewGloopSqlServiceWizardTest {
    /**
     * The wizard id is looked up in the workbench's new-wizard registry.
     */
    private static final String WIZARD = "io.toro.coder.gloop.sql.ui.NewGloopSqlServiceWizard";

    @Test
    public void writesServiceWithNameTypeAndConnectionOfThePool() throws Exception {
        IFile file = UI.codeFolder().getFile("FindCustomer.gloop");
        UI.sync(() -> {
            // The wizard opens with the code folder as its selection, which fills the location
            // field.
            UI.Dialog dialog = UI.open(PlatformUI.getWorkbench().getNewWizardRegistry(), WIZARD, UI.codeFolder());
            List<Text> texts = UI.find(dialog.getCurrentPage().getControl(), Text.class);
            texts.get(1).setText("FindCustomer");
            dialog.next();
            Combo connections = UI.find(dialog.getCurrentPage().getControl(), Combo.class).get(0);
            // Combo.select and Table.setSelection send no Selection event themselves, which is why
            // each is followed by UI.select.
            connections.select(connections.indexOf("shop"));
            UI.select(connections);
            Table types = UI.find(dialog.getCurrentPage().getControl(), Table.class).get(0);
            // INSERT's ordinal is used as its row index in the types table.
            types.setSelection(SqlServiceType.INSERT.ordinal());
            UI.select(types);
            // back to the location page and on again: the connection chosen is kept
            dialog.back();
            dialog.next();
            // After going back and on again, Finish is still enabled, so the pool picked before is
            // still set.
            assertTrue(dialog.button(IDialogConstants.FINISH_ID).isEnabled());
            dialog.finish();
            return null;
        });
        assertTrue(file.exists());
        CustomSqlService service = (CustomSqlService) AbstractGloopService.unmarshall(new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("FindCustomer", service.getName());
        assertEquals(SqlServiceType.INSERT, service.getSqlType());
        assertEquals("shop", service.getConnectionPoolName());
        // A new service starts with an empty query.
        assertEquals("", service.getQuery());
    }

    @Test
    public void locationOutsideACodeFolderKeepsThePageIncomplete() throws Exception {
        UI.sync(() -> {
            UI.Dialog dialog = UI.open(PlatformUI.getWorkbench().getNewWizardRegistry(), WIZARD, UI.codeFolder());
            List<Text> texts = UI.find(dialog.getCurrentPage().getControl(), Text.class);
            texts.get(1).setText("Elsewhere");
            // The location is set to the parent of the code folder, which lies outside any code
            // folder, and both Next and Finish must then be disabled.
            texts.get(0).setText(UI.codeFolder().getParent().getFullPath().toString());
            assertEquals("Not a valid location, must be inside a code folder", dialog.getCurrentPage().getErrorMessage());
            assertFalse(dialog.button(IDialogConstants.NEXT_ID).isEnabled());
            assertFalse(dialog.button(IDialogConstants.FINISH_ID).isEnabled());
            dialog.close();
            return null;
        });
    }
}
