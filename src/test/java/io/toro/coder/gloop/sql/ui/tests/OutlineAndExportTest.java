/*
 * Tests the table outline beside the SQL service editor, the quick outline popup and the export of
 * a schema table to a Gloop model. Each test opens a fresh service on the shop pool, whose tables
 * CUSTOMER and ORDERS are listed as rows of table, schema and database. Setup captures the outline
 * viewer and the database tree once; outline actions are then checked through the tree's selection
 * and expansion. The export tests drive the export wizard on a table element, including one whose
 * metadata names a stopped pool, and read back the model file or the error it shows.
 */
package io.toro.coder.gloop.sql.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import io.toro.coder.database.ui.sql.DatabaseMetadata;
import io.toro.coder.database.ui.sql.SchemaElement;
import io.toro.coder.database.ui.sql.SchemaList;
import io.toro.coder.database.ui.sql.SchemaMetadata;
import io.toro.coder.database.ui.sql.TableElement;
import io.toro.coder.database.ui.sql.TableList;
import io.toro.coder.gloop.sql.ui.GloopSqlServiceEditor;
import io.toro.gloop.object.property.GloopModel;

/** The Outline, the quick outline, and Export schema table to Gloop model. */
public class OutlineAndExportTest {
    /**
     * The export wizard's id is looked up in the workbench's export-wizard registry.
     */
    private static final String EXPORT = "io.toro.coder.gloop.sql.ui.ExportSchemaTableToGloopModelWizard";
    private IEditorPart editor;
    private TableViewer outline;
    private Tree tree;

    @Before
    public void open() throws Exception {
        editor = UI.openEditor(UI.createService("Outlined" + System.nanoTime(), "shop", ""));
        // The outline viewer is read only after the wait on it being non-null, and the tests
        // proceed only once both tables are listed.
        UI.waitFor(() -> ((GloopSqlServiceEditor) editor).getTableOutline().getOutlineViewer() != null);
        outline = ((GloopSqlServiceEditor) editor).getTableOutline().getOutlineViewer();
        tree = UI.sync(() -> UI.find(UI.control(editor), Tree.class).get(0));
        UI.waitFor(() -> outline.getTable().getItemCount() == 2);
    }

    @After
    public void close() {
        UI.waitForJobs();
        UI.sync(() -> editor.getSite().getPage().closeEditor(editor, false));
    }

    private List<String> rows(Table table) {
        // Each row's text becomes a list entry, so table contents can be compared with List.of in
        // display order.
        return Arrays.stream(table.getItems()).map(TableItem::getText).collect(Collectors.toList());
    }

    @Test
    public void outlineListsAndFiltersTheTablesAndDrivesTheTree() {
        UI.sync(() -> {
            assertEquals(List.of("CUSTOMER - PUBLIC - SHOP", "ORDERS - PUBLIC - SHOP"), rows(outline.getTable()));
            Text search = ((GloopSqlServiceEditor) editor).getTableOutline().getSearchText();
            // The filter matches a part of the name regardless of case, so ord keeps ORDERS, and
            // it also takes * wildcards; when one row remains, the tree has that table selected.
            search.setText("ord");
            assertEquals(List.of("ORDERS - PUBLIC - SHOP"), rows(outline.getTable()));
            assertEquals("ORDERS", tree.getSelection()[0].getText());
            search.setText("*tom*");
            assertEquals(List.of("CUSTOMER - PUBLIC - SHOP"), rows(outline.getTable()));
            // The filter is cleared so that both tables are available to the selections that
            // follow.
            search.setText("");

            // Selecting a table in the outline also selects it in the tree and publishes it to the
            // workbench under the Content Outline view's id.
            outline.setSelection(new StructuredSelection(UI.outlineTable(editor, "ORDERS")));
            assertEquals("ORDERS", tree.getSelection()[0].getText());
            IStructuredSelection workbenchSelection = (IStructuredSelection) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getSelectionService().getSelection("org.eclipse.ui.views.ContentOutline");
            assertEquals(UI.outlineTable(editor, "ORDERS"), workbenchSelection.getFirstElement());
            // Each DefaultSelection, a double click, toggles the tree item: the first expands it
            // and the second collapses it.
            outline.getTable().notifyListeners(SWT.DefaultSelection, new Event());
            assertTrue(tree.getSelection()[0].getExpanded());
            outline.getTable().notifyListeners(SWT.DefaultSelection, new Event());
            assertFalse(tree.getSelection()[0].getExpanded());
        });
    }

    @Test
    public void quickOutlineFilteredWithEnterSelectsTheTableAndMod1ExpandsIt() throws Exception {
        Shell popup = quickOutline();
        UI.sync(() -> {
            assertEquals(List.of("CUSTOMER - PUBLIC - SHOP", "ORDERS - PUBLIC - SHOP"), rows(UI.find(popup, Table.class).get(0)));
            // Enter without modifiers selects the one filtered table and closes the popup without
            // expanding it; with MOD1 it also expands; a filter that matches nothing closes the
            // popup and leaves the tree with nothing selected.
            pressEnter(popup, "ord", SWT.NONE);
            assertTrue(popup.isDisposed());
            assertEquals("ORDERS", tree.getSelection()[0].getText());
            assertFalse(tree.getSelection()[0].getExpanded());
        });
        Shell expanding = quickOutline();
        UI.sync(() -> {
            pressEnter(expanding, "cus", SWT.MOD1);
            assertTrue(expanding.isDisposed());
            assertEquals("CUSTOMER", tree.getSelection()[0].getText());
            assertTrue(tree.getSelection()[0].getExpanded());
        });
        Shell unmatched = quickOutline();
        UI.sync(() -> {
            pressEnter(unmatched, "zzz", SWT.NONE);
            assertTrue(unmatched.isDisposed());
            assertEquals(0, tree.getSelectionCount());
        });
    }

    private Shell quickOutline() {
        return UI.sync(() -> {
            // The shells open before the command are recorded, so the popup is found as the shell
            // that is new afterwards; get throws if none appeared.
            List<Shell> before = Arrays.asList(Display.getCurrent().getShells());
            editor.getSite().getService(IHandlerService.class).executeCommand("io.toro.coder.ui.commands.quickOutline", null);
            return Arrays.stream(Display.getCurrent().getShells()).filter(s -> !before.contains(s)).findFirst().get();
        });
    }

    /** Types the filter into the popup's search field and presses Enter there. */
    private static void pressEnter(Shell popup, String filter, int stateMask) {
        // The popup's search field is the Text created with the SWT.SEARCH style bit, and Enter is
        // sent to it as a KeyDown with keyCode CR.
        Text search = UI.find(popup, Text.class).stream().filter(t -> (t.getStyle() & SWT.SEARCH) != 0).findFirst().get();
        search.setText(filter);
        Event enter = new Event();
        enter.keyCode = SWT.CR;
        enter.stateMask = stateMask;
        search.notifyListeners(SWT.KeyDown, enter);
    }

    @Test
    public void exportWritesTheModelOfTheTableAndOpensIt() throws Exception {
        IFile model = UI.codeFolder().getFile("CUSTOMER.model");
        UI.sync(() -> {
            // The wizard opens on the CUSTOMER outline element; its page proposes the code folder
            // as location and the table name as model name.
            UI.Dialog dialog = UI.open(PlatformUI.getWorkbench().getExportWizardRegistry(), EXPORT, UI.outlineTable(editor, "CUSTOMER"));
            List<Text> texts = UI.find(dialog.getCurrentPage().getControl(), Text.class);
            assertEquals(UI.codeFolder().getFullPath().toString(), texts.get(0).getText());
            assertEquals("CUSTOMER", texts.get(1).getText());
            dialog.finish();
            return null;
        });
        assertTrue(model.exists());
        // The written file is parsed back: one property per column in table order, the first of
        // them, id, typed java.lang.Integer, and the new model open as the active editor.
        GloopModel written = (GloopModel) GloopModel.unmarshall(new String(model.getContents().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(List.of("id", "name", "email"), UI.names(written));
        assertEquals("java.lang.Integer", written.getGloopProperties().get(0).getType());
        assertEquals("CUSTOMER.model", UI.sync(() -> editor.getSite().getPage().getActiveEditor().getEditorInput().getName()));
    }

    @Test
    public void exportErrorShowsTheStatusAndKeepsTheWizardOpen() throws Exception {
        TableElement customer = UI.sync(() -> UI.outlineTable(editor, "CUSTOMER"));
        // A TableElement for the same CUSTOMER table is built under metadata naming the archive
        // pool, so Finish has to reach a stopped pool.
        DatabaseMetadata stopped = new DatabaseMetadata();
        stopped.setConnectionPoolName("archive");
        SchemaMetadata schema = new SchemaMetadata("PUBLIC", Map.of(customer.getTable(), customer.getColumns()));
        TableElement archived = new TableElement(new TableList(new SchemaElement(new SchemaList(stopped, List.of(schema)), schema)), customer.getTable(), customer.getColumns());
        List<String> shown = new ArrayList<>();
        UI.sync(() -> {
            UI.Dialog dialog = UI.open(PlatformUI.getWorkbench().getExportWizardRegistry(), EXPORT, archived);
            // a name no test writes: the page refuses an existing one
            UI.find(dialog.getCurrentPage().getControl(), Text.class).get(1).setText("ARCHIVED");
            // The shells open now are recorded so that the dialog Finish opens can be told apart
            // from them.
            List<Shell> before = Arrays.asList(Display.getCurrent().getShells());
            // The closer is set up before finish so that it can close a dialog that opens while
            // finish is still running.
            closeNewShells(before, shown);
            dialog.finish();
            UI.waitForShell(() -> !shown.isEmpty());
            // After the error, the wizard is still open with Finish enabled.
            assertFalse(dialog.getShell().isDisposed());
            assertTrue(dialog.button(IDialogConstants.FINISH_ID).isEnabled());
            dialog.close();
            return null;
        });
        // The collected texts, joined with a bar, serve both as the failure message and as the
        // text searched for the pool message.
        assertTrue(String.join("|", shown), String.join("|", shown).contains("Database pool 'archive' is stopped"));
    }

    /** Soon after, closes the shells opened since, keeping the texts of their labels. */
    private static void closeNewShells(List<Shell> before, List<String> texts) {
        // After 500 ms on the display thread, every visible shell that is not in before has the
        // texts of its Labels and Texts collected and is then closed. The timer reschedules itself
        // while nothing has been collected, so it keeps looking until a dialog with text appears.
        Display.getCurrent().timerExec(500, () -> {
            for (Shell shell : Display.getCurrent().getShells()) {
                if (!before.contains(shell) && shell.isVisible()) {
                    UI.find(shell, Label.class).forEach(l -> texts.add(l.getText()));
                    UI.find(shell, Text.class).forEach(t -> texts.add(t.getText()));
                    shell.close();
                }
            }
            if (texts.isEmpty()) {
                closeNewShells(before, texts);
            }
        });
    }
}
