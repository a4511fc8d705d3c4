/*
 * Opens Gloop SQL service files in their editor and checks how a statement change, an outside file
 * change or a database event reaches the service model, the saved JSON, the error label and the
 * read-only source view. The editor field is set by open and read by the @After close, so each
 * test opens an editor through open. Assertions expect a shop pool whose CUSTOMER table has id,
 * name and email columns, a stopped pool named archive and no pool named nowhere.
 */
package io.toro.coder.gloop.sql.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

import io.toro.coder.gloop.core.model.AbstractGloopServiceObservable;
import io.toro.coder.gloop.sql.core.GloopSqlServiceObservable;
import io.toro.coder.gloop.sql.ui.GloopSqlServiceEditor;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.sql.CustomSqlService;

/** The Gloop SQL service editor and its input and output models. */
public class GloopSqlServiceEditorTest {
    private IEditorPart editor;

    @After
    public void close() {
        UI.waitForJobs();
        UI.sync(() -> editor.getSite().getPage().closeEditor(editor, false));
    }

    private IFile open(String name, String connection, String query) throws Exception {
        // The created file is returned so tests can read or overwrite it on disk, while the editor
        // is kept for close.
        IFile file = UI.createService(name, connection, query);
        editor = UI.openEditor(file);
        return file;
    }

    private CLabel errorLabel() {
        // The editor's first CLabel is taken as its error label.
        return UI.find(UI.control(editor), CLabel.class).get(0);
    }

    private AbstractGloopServiceObservable service() {
        // getAdapter returns the editor's service model; tests cast it to
        // GloopSqlServiceObservable when they need the query.
        return editor.getAdapter(AbstractGloopServiceObservable.class);
    }

    @Test
    public void statementIsSavedWithTheModelsOfTheInstance() throws Exception {
        IFile file = open("FindCustomerById", "shop", "");
        UI.sync(() -> UI.statementEditor(editor).setText("SELECT * FROM customer WHERE id = :id"));
        // Saving waits until the editor's document contains email, a CUSTOMER column, which shows
        // the derived models have been written into the document.
        UI.waitFor(() -> ((GloopSqlServiceEditor) editor).getDocument().get().contains("email"));
        // doSave is given no progress monitor.
        UI.sync(() -> editor.doSave(null));

        // The file is parsed back to check what was written. The input model is named after the
        // service with a lowercase first letter plus Input, so FindCustomerById gives
        // findCustomerByIdInput, and it holds the parameter id. The output model holds the table
        // columns in order.
        CustomSqlService saved = (CustomSqlService) AbstractGloopService.unmarshall(new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8));
        assertFalse(UI.sync(editor::isDirty));
        assertEquals("SELECT * FROM customer WHERE id = :id", saved.getQuery());
        GloopModel input = (GloopModel) saved.getInputModel().getGloopProperties().get(0);
        assertEquals("findCustomerByIdInput", input.getName());
        assertEquals(List.of("id"), UI.names(input));
        assertEquals(List.of("id", "name", "email"), UI.names(saved.getOutputModel()));
    }

    @Test
    public void badStatementShowsTheServerMessageAndClearsTheModels() throws Exception {
        open("BadStatement", "shop", "SELECT name FROM customer");
        // The models are first seen filled from a valid statement, so their emptiness afterwards
        // can only come from the bad one.
        UI.waitFor(() -> UI.names(service().getOutputModel().getGloopModel()).contains("name"));
        UI.sync(() -> UI.statementEditor(editor).setText("SELEKT name FROM customer"));
        UI.waitFor(() -> errorLabel().isVisible());

        // The label gives a short message, while its tooltip carries the server's text, which
        // quotes the bad keyword.
        assertEquals("Invalid SQL statement", UI.sync(() -> errorLabel().getText()));
        assertTrue(UI.sync(() -> errorLabel().getToolTipText()).contains("SELEKT"));
        assertTrue(service().getOutputModel().getProperties().isEmpty());
        assertTrue(service().getInputModel().getProperties().isEmpty());
    }

    @Test
    public void outsideChangeOfTheFileReloadsTheService() throws Exception {
        IFile file = open("Reloaded", "shop", "SELECT name FROM customer");
        String changed = new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8).replace("SELECT name", "SELECT email");
        // The file is rewritten behind the editor's back; true forces the write and false keeps no
        // local history.
        file.setContents(new ByteArrayInputStream(changed.getBytes(StandardCharsets.UTF_8)), true, false, null);
        UI.waitFor(() -> "SELECT email FROM customer".equals(((GloopSqlServiceObservable) service()).getQuery()));

        assertEquals("SELECT email FROM customer", ((GloopSqlServiceObservable) service()).getQuery());
        assertFalse(UI.sync(editor::isDirty));
        // The first non-editable StyledText is read as the source view, which must now show the
        // new file text exactly.
        assertEquals(changed, UI.sync(() -> UI.find(UI.control(editor), StyledText.class).stream().filter(t -> !t.getEditable()).findFirst().get().getText()));
    }

    @Test
    public void contentThatDoesNotParseIsNeverTakenForAnEmptyService() throws Exception {
        IFile file = open("Broken", "shop", "SELECT name FROM customer");
        IWorkbenchPage page = UI.sync(() -> editor.getSite().getPage());
        // Truncated JSON is written to the file; the editor is expected to close rather than show
        // the content as an empty service.
        file.setContents(new ByteArrayInputStream("{\"query\": ".getBytes(StandardCharsets.UTF_8)), true, false, null);
        UI.waitFor(() -> page.findEditor(editor.getEditorInput()) == null);
        assertEquals(null, UI.sync(() -> page.findEditor(editor.getEditorInput())));

        // Reopening with the SQL editor's id gives some other editor part, and the file still
        // holds the broken text, so nothing was saved over it.
        editor = UI.sync(() -> IDE.openEditor(page, file, GloopSqlServiceEditor.class.getName()));
        assertFalse(editor instanceof GloopSqlServiceEditor);
        assertEquals("{\"query\": ", new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void databaseChangedEventOfItsPoolRequestsTheModelsAgain() throws Exception {
        open("Refreshed", "shop", "SELECT name FROM customer");
        UI.waitFor(() -> UI.names(service().getOutputModel().getGloopModel()).contains("name"));
        // The output properties are cleared by hand so that a refill can only come from a new
        // request.
        UI.sync(() -> service().getOutputModel().getProperties().clear());
        IEventBroker broker = PlatformUI.getWorkbench().getService(IEventBroker.class);
        // An event naming archive, a database this service does not use, must leave the cleared
        // models empty.
        broker.send("coder/integrate/database/changed", Map.of("projectName", "instance", "databaseName", "archive"));
        UI.waitForJobs();
        assertTrue(service().getOutputModel().getProperties().isEmpty());

        // An event naming shop, the service's own pool, refills the output model with the single
        // selected column.
        broker.send("coder/integrate/database/changed", Map.of("projectName", "instance", "databaseName", "shop"));
        UI.waitFor(() -> UI.names(service().getOutputModel().getGloopModel()).contains("name"));
        assertEquals(List.of("name"), UI.names(service().getOutputModel().getGloopModel()));
    }

    @Test
    public void stoppedOrMissingPoolShowsItsMessage() throws Exception {
        open("FromArchive", "archive", "SELECT 1");
        UI.waitFor(() -> errorLabel().getText() != null);
        assertEquals("Database pool 'archive' is stopped", UI.sync(() -> errorLabel().getText()));
        // close is called between the two editors because the field is replaced next; @After
        // closes only the second.
        close();

        open("FromNowhere", "nowhere", "SELECT 1");
        UI.waitFor(() -> errorLabel().getText() != null);
        assertEquals("Database pool 'nowhere' does not exist", UI.sync(() -> errorLabel().getText()));
    }
}
