/*
 * Drives the SQL service editor's database tree the way a user would, then compares the statement
 * text that results. Each test opens a fresh service on the shop pool and picks a table, or some
 * of its columns, through the outline. It then either fires a context menu entry or hands a drop
 * straight to the statement editor's drop listeners. select must come before menuItem, run or
 * drop, because those read the tree's current selection.
 */
package io.toro.coder.gloop.sql.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import io.toro.coder.gloop.core.model.AbstractGloopServiceObservable;
import io.toro.coder.gloop.sql.core.GloopSqlServiceObservable;
import io.toro.coder.gloop.sql.ui.GloopSqlServiceEditor;

/** The editor's database tree and the statements it generates. */
public class DatabaseTreeTest {
    private IEditorPart editor;
    private Tree tree;

    @Before
    public void open() throws Exception {
        // The nanoTime suffix gives every setup its own service name, so a test never opens a file
        // left by an earlier one.
        editor = UI.openEditor(UI.createService("Tree" + System.nanoTime(), "shop", ""));
        // The editor's first Tree control is taken as the database tree that select, menuItem and
        // drop all read.
        tree = UI.sync(() -> UI.find(UI.control(editor), Tree.class).get(0));
        // Setup waits on CUSTOMER being in the outline, since the tests look up tables there by
        // name.
        UI.waitFor(() -> UI.outlineTable(editor, "CUSTOMER") != null);
    }

    @After
    public void close() {
        UI.waitForJobs();
        // Passing false to closeEditor discards unsaved changes without a prompt, so a test that
        // edited the statement still closes cleanly.
        UI.sync(() -> editor.getSite().getPage().closeEditor(editor, false));
    }

    /** Selects the table through the outline, expands it (double click), and selects the named columns or the table. */
    private void select(String table, String... columns) {
        // Selecting the table in the outline and then sending DefaultSelection mimics a double
        // click, which makes the tree select and expand that table; the tree's first selected item
        // is then read back as the table item.
        var outline = ((GloopSqlServiceEditor) editor).getTableOutline().getOutlineViewer();
        outline.setSelection(new StructuredSelection(UI.outlineTable(editor, table)));
        outline.getTable().notifyListeners(SWT.DefaultSelection, new Event());
        TreeItem tableItem = tree.getSelection()[0];
        // With no columns, the table item itself is selected. Otherwise its children are matched
        // on the first space-separated word of their text, so a label of NAME followed by more
        // text counts as NAME. If nothing matches, the array is empty and selected[0] throws.
        TreeItem[] selected = columns.length == 0 ? new TreeItem[] { tableItem }
                : Arrays.stream(tableItem.getItems()).filter(i -> Arrays.asList(columns).contains(i.getText().split(" ")[0])).toArray(TreeItem[]::new);
        tree.setSelection(selected);
        // Tree.setSelection sends no Selection event, so one is fired by hand with the first
        // selected item, which is what the listeners that follow the selection get to see.
        Event event = new Event();
        event.item = selected[0];
        tree.notifyListeners(SWT.Selection, event);
    }

    private MenuItem menuItem(String text) {
        // Show is sent by hand so the menu's show listeners can update enablement for the current
        // selection before it is read; the first item whose text starts with the prefix wins, and
        // get throws if none does.
        tree.getMenu().notifyListeners(SWT.Show, new Event());
        return Arrays.stream(tree.getMenu().getItems()).filter(i -> i.getText().startsWith(text)).findFirst().get();
    }

    /** Runs a context menu entry on an empty statement editor and answers the statement it wrote. */
    private String run(String text) {
        // The statement editor is emptied first so that the returned text is only what the menu
        // entry wrote.
        UI.statementEditor(editor).setText("");
        MenuItem item = menuItem(text);
        assertTrue(text + " enabled", item.isEnabled());
        item.notifyListeners(SWT.Selection, new Event());
        return UI.statementEditor(editor).getText();
    }

    @Test
    public void selectAndOfColumnsBecomesTheStatementAndTheQuery() throws Exception {
        String statement = UI.sync(() -> {
            select("CUSTOMER", "NAME", "EMAIL");
            return run("Select AND Statement");
        });
        assertEquals("SELECT * FROM PUBLIC.CUSTOMER WHERE NAME = :NAME AND EMAIL = :EMAIL", statement);
        GloopSqlServiceObservable service = (GloopSqlServiceObservable) editor.getAdapter(AbstractGloopServiceObservable.class);
        // The service model is checked apart from the editor text: the test waits until its query
        // equals the generated statement before asserting it.
        UI.waitFor(() -> statement.equals(service.getQuery()));
        assertEquals(statement, service.getQuery());
    }

    @Test
    public void tableAndColumnSelectionsGiveTheirStatements() throws Exception {
        UI.sync(() -> {
            select("ORDERS");
            // With only the table selected, the column-based AND and OR entries are disabled,
            // while Select All and Insert list every ORDERS column.
            assertFalse(menuItem("Select AND Statement").isEnabled());
            assertFalse(menuItem("Select OR Statement").isEnabled());
            assertEquals("SELECT * FROM PUBLIC.ORDERS", run("Select All Statement"));
            assertEquals("INSERT INTO PUBLIC.ORDERS (ID, CUSTOMER_ID, TOTAL, CREATED) VALUES (:ID, :CUSTOMER_ID, :TOTAL, :CREATED)", run("Insert Statement"));

            select("ORDERS", "ID", "TOTAL");
            // Once columns are selected, Select All is disabled, OR joins the chosen columns, and
            // Insert names only them.
            assertFalse(menuItem("Select All Statement").isEnabled());
            assertEquals("SELECT * FROM PUBLIC.ORDERS WHERE ID = :ID OR TOTAL = :TOTAL", run("Select OR Statement"));
            assertEquals("INSERT INTO PUBLIC.ORDERS (ID, TOTAL) VALUES (:ID, :TOTAL)", run("Insert Statement"));
        });
    }

    @Test
    public void copyDropGivesOrAndOtherDropsGiveAnd() throws Exception {
        UI.sync(() -> {
            select("CUSTOMER", "ID", "NAME");
            // The data of the selected tree items is put into LocalSelectionTransfer, as a drag
            // from the tree would do, so the drop finds it there.
            LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(
                    Arrays.stream(tree.getSelection()).map(TreeItem::getData).toArray()));
            // A copy drop joins the columns with OR, while a move drop joins them with AND.
            assertEquals("SELECT * FROM PUBLIC.CUSTOMER WHERE ID = :ID OR NAME = :NAME", drop(DND.DROP_COPY));
            assertEquals("SELECT * FROM PUBLIC.CUSTOMER WHERE ID = :ID AND NAME = :NAME", drop(DND.DROP_MOVE));
            return null;
        });
    }

    /** Drops the local selection on the empty statement editor, as SWT would. */
    private String drop(int detail) throws Exception {
        UI.statementEditor(editor).setText("");
        // SWT stores a control's DropTarget in its widget data under DROP_TARGET_KEY, which is how
        // the target is found from the statement editor.
        DropTarget target = (DropTarget) UI.statementEditor(editor).getData(DND.DROP_TARGET_KEY);
        // DNDEvent is not public, so it is loaded by name and built and filled through reflection;
        // dataType is set to the first type LocalSelectionTransfer supports so that listeners
        // treat the payload as a local selection.
        Class<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent");
        Constructor<?> make = dndEvent.getDeclaredConstructor();
        make.setAccessible(true);
        Object event = make.newInstance();
        Field dataType = dndEvent.getDeclaredField("dataType");
        dataType.setAccessible(true);
        dataType.set(event, LocalSelectionTransfer.getTransfer().getSupportedTypes()[0]);
        ((Event) event).detail = detail;
        // DropTargetEvent's constructor copies the fields from the DNDEvent, so detail and widget
        // are set before the wrap.
        Constructor<DropTargetEvent> wrap = DropTargetEvent.class.getConstructor(dndEvent);
        ((Event) event).widget = target;
        DropTargetEvent dropEvent = wrap.newInstance(event);
        // Each listener gets drop directly, skipping dragEnter and dragOver, so the detail set
        // above is what they see.
        for (DropTargetListener listener : target.getDropListeners()) {
            listener.drop(dropEvent);
        }
        return UI.statementEditor(editor).getText();
    }
}
