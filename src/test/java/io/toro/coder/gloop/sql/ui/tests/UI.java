/*
 * Helpers the UI tests use to reach the workbench from the test thread and drive its widgets. Work
 * that touches SWT goes through sync, which runs it on the display thread and carries its result
 * or error back to the caller. The waitFor, waitForJobs and waitForShell methods poll until a
 * state is reached or about 10 s pass, and none of them fails on timeout. Services are written as
 * .gloop files into the instance project's examples/code folder, opened in an editor, and
 * inspected through the widget tree that find walks. Wizards open in a non-blocking Dialog whose
 * buttons the tests press directly.
 */
package io.toro.coder.gloop.sql.ui.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.IWizardRegistry;

import io.toro.coder.database.ui.sql.TableElement;
import io.toro.coder.gloop.sql.ui.GloopSqlServiceEditor;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.gloop.object.GloopObject;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.service.sql.CustomSqlService;
import io.toro.gloop.service.sql.SqlServiceType;

/** Test helpers: work on the UI thread, the instance project, wizards and widgets. */
final class UI {
    private UI() {
    }

    /**
     * Blocks the calling thread until the work has run on the display thread. An AssertionError
     * thrown there is rethrown unchanged so JUnit reports a failed assertion, while any other
     * throwable is wrapped in an IllegalStateException.
     */
    static <T> T sync(Callable<T> work) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                result.set(work.call());
            } catch (Throwable e) {
                error.set(e);
            }
        });
        if (error.get() instanceof AssertionError) {
            throw (AssertionError) error.get();
        }
        if (error.get() != null) {
            throw new IllegalStateException(error.get());
        }
        return result.get();
    }

    /**
     * Lets void work take the same path as sync with a result, which here is always null.
     */
    static void sync(Runnable work) {
        sync(() -> {
            work.run();
            return null;
        });
    }

    /** Waits up to 10 s, running the UI's pending work, for the condition. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 100 checks, each through sync and each followed by a 100 ms sleep, so it
        // gives up after about 10 s. Nothing signals a timeout: the method simply returns. It must
        // not run on the display thread, which it would block while sleeping.
        for (int i = 0; i < 100 && !sync(condition::getAsBoolean); i++) {
            Thread.sleep(100);
        }
    }

    /** Waits up to 10 s for the background jobs (such as the editor's model requests) to end. */
    static void waitForJobs() {
        try {
            waitFor(() -> Job.getJobManager().isIdle());
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns at once, so an interrupted wait can end
            // before the jobs are idle.
            Thread.currentThread().interrupt();
        }
    }

    /** On the UI thread: runs the UI's events for up to 10 s until the condition holds. */
    static void waitForShell(BooleanSupplier condition) {
        // Display.getCurrent() is null off the display thread, so this works only there. The
        // condition is read on that thread between events, and when no event is waiting the loop
        // sleeps until one arrives.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!Display.getCurrent().readAndDispatch()) {
                Display.getCurrent().sleep();
            }
        }
    }

    /** The code folder of the instance project's package, made by the instance stand-in. */
    static IFolder codeFolder() {
        PlatformUI.getWorkbench().getService(IntegrateInstanceManager.class);
        // Returns only the handle. The folders are neither created nor checked here, so they must
        // exist before a file is made in them.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("instance");
        return project.getFolder("examples").getFolder("code");
    }

    /** A SQL service file in the code folder. */
    static IFile createService(String name, String connection, String query) throws CoreException {
        CustomSqlService service = new CustomSqlService();
        service.setName(name);
        service.setSqlType(SqlServiceType.SELECT_SINGLE);
        service.setConnectionPoolName(connection);
        service.setQuery(query);
        IFile file = codeFolder().getFile(name + ".gloop");
        // IFile.create fails with a CoreException if the file already exists, so each test needs
        // its own service name. The service is saved as a SELECT_SINGLE query, encoded in UTF-8.
        file.create(new ByteArrayInputStream(service.marshall().getBytes(StandardCharsets.UTF_8)), true, null);
        return file;
    }

    static IEditorPart openEditor(IFile file) {
        // Runs on the display thread because the active workbench window can be reached only
        // there.
        return sync(() -> IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file));
    }

    static Composite control(IEditorPart editor) {
        // The part's top widget. SWT calls on it and on its children must still be made on the
        // display thread, as sync does.
        return (Composite) editor.getSite().getService(MPart.class).getWidget();
    }

    static StyledText statementEditor(IEditorPart editor) {
        // The first editable StyledText in tree order; get() throws NoSuchElementException when
        // the editor has none.
        return find(control(editor), StyledText.class).stream().filter(StyledText::getEditable).findFirst().get();
    }

    /** The outline's row of the named table, or null while the outline has none. */
    static TableElement outlineTable(IEditorPart editor, String name) {
        TableViewer viewer = ((GloopSqlServiceEditor) editor).getTableOutline().getOutlineViewer();
        // Rows whose data is still null are skipped rather than cast and read.
        return viewer == null ? null : Arrays.stream(viewer.getTable().getItems()).map(i -> (TableElement) i.getData())
                .filter(t -> t != null && t.getTable().name().equals(name)).findFirst().orElse(null);
    }

    static List<String> names(GloopModel model) {
        return model.getGloopProperties().stream().map(GloopObject::getName).collect(Collectors.toList());
    }

    /** Opens a registered wizard on the selection, without blocking. */
    static Dialog open(IWizardRegistry registry, String id, Object selected) throws Exception {
        // findWizard gives null for an unknown id, so a wrong id ends in a NullPointerException
        // here.
        IWorkbenchWizard wizard = registry.findWizard(id).createWizard();
        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(selected));
        Dialog dialog = new Dialog(wizard);
        // With blocking off, open returns once the shell is shown instead of running its own event
        // loop, so the test can drive the dialog with next, back and finish.
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    /** The controls of a type below a composite, in order. */
    static <T extends Widget> List<T> find(Control parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Walks the tree depth-first, with each parent ahead of its children, so a parent that
        // matches the type is itself in the list.
        if (type.isInstance(parent)) {
            found.add(type.cast(parent));
        }
        if (parent instanceof Composite) {
            for (Control child : ((Composite) parent).getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    static void select(Widget widget) {
        // Only notifies the listeners, with an empty event; the widget's own state, such as a
        // check box's selection, is not changed.
        widget.notifyListeners(SWT.Selection, new Event());
    }

    static final class Dialog extends WizardDialog {
        Dialog(IWizard wizard) {
            // The active workbench window is null off the display thread, so the dialog must be
            // built there.
            super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
        }

        void next() {
            nextPressed();
        }

        void back() {
            backPressed();
        }

        void finish() {
            // finishPressed calls the wizard's performFinish and closes the dialog only if that
            // returns true.
            finishPressed();
        }

        Button button(int id) {
            // Returns null until the dialog has created its button bar.
            return getButton(id);
        }
    }
}
