/*
 * Stand-in for the IDE's AbstractCoderMultipageEditor: a multi-page editor of a workspace file with a
 * document read from the file, an undo context for its operations (Edit > Undo/Redo), a dirty flag,
 * save, reload when the file changes outside the editor, and a selection provider.
 */
package io.toro.coder.ui.editor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;

public abstract class AbstractCoderMultipageEditor extends MultiPageEditorPart implements ISelectionProvider {

    /** Reads an editor input's file into a document. */
    public static class EditorSupport {
        public IDocument createDocument(IEditorInput input) throws CoreException {
            IFile file = ResourceUtil.getFile(input);
            try (InputStream in = file.getContents(true)) {
                return new Document(new String(in.readAllBytes(), Charset.forName(file.getCharset())));
            } catch (IOException e) {
                throw new CoreException(Status.error("Cannot read " + file.getFullPath(), e));
            }
        }
    }

    protected final EditorSupport editorSupport = new EditorSupport();

    private final IUndoContext undoContext = new ObjectUndoContext(this);
    private final IOperationHistory history = OperationHistoryFactory.getOperationHistory();
    private final ListenerList<ISelectionChangedListener> selectionListeners = new ListenerList<>();
    private final IResourceChangeListener resourceListener = this::resourceChanged;
    private ISelection selection = StructuredSelection.EMPTY;
    private boolean dirty;
    private boolean saving;

    public abstract IDocument getDocument();

    /** The file changed (moved == false: new content in document) or moved (the input names the new file). */
    protected abstract void handleEditorInputChanged(IEditorInput input, IDocument document, boolean moved);

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);
        site.getActionBars().setGlobalActionHandler(ActionFactory.UNDO.getId(), new UndoActionHandler(site, undoContext));
        site.getActionBars().setGlobalActionHandler(ActionFactory.REDO.getId(), new RedoActionHandler(site, undoContext));
        ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceListener, IResourceChangeEvent.POST_CHANGE);
    }

    protected IStatus execute(IUndoableOperation operation) {
        operation.addContext(undoContext);
        try {
            return history.execute(operation, null, null);
        } catch (ExecutionException e) {
            return Status.error(e.getMessage(), e);
        }
    }

    protected void flushUndoContext() {
        history.dispose(undoContext, true, true, false);
    }

    protected void setDirty(boolean dirty) {
        this.dirty = dirty;
        firePropertyChange(PROP_DIRTY);
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        IFile file = ResourceUtil.getFile(getEditorInput());
        try {
            saving = true;
            file.setContents(new ByteArrayInputStream(getDocument().get().getBytes(file.getCharset())), true, true, monitor);
            setDirty(false);
        } catch (CoreException | IOException e) {
            throw new IllegalStateException("Cannot save " + file.getFullPath(), e);
        } finally {
            saving = false;
        }
    }

    @Override
    public void doSaveAs() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void dispose() {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceListener);
        flushUndoContext();
        super.dispose();
    }

    private void resourceChanged(IResourceChangeEvent event) {
        IFile file = ResourceUtil.getFile(getEditorInput());
        IResourceDelta delta = file == null ? null : event.getDelta().findMember(file.getFullPath());
        if (delta == null || saving) {
            return;
        }
        getSite().getShell().getDisplay().asyncExec(() -> {
            try {
                if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0) {
                    IFile moved = ResourcesPlugin.getWorkspace().getRoot().getFile(delta.getMovedToPath());
                    handleEditorInputChanged(new FileEditorInput(moved), getDocument(), true);
                } else if (delta.getKind() == IResourceDelta.REMOVED) {
                    getSite().getPage().closeEditor(this, false);
                } else if ((delta.getFlags() & IResourceDelta.CONTENT) != 0 && file.exists()) {
                    handleEditorInputChanged(getEditorInput(), editorSupport.createDocument(getEditorInput()), false);
                }
            } catch (CoreException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        selectionListeners.add(listener);
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        selectionListeners.remove(listener);
    }

    @Override
    public ISelection getSelection() {
        return selection;
    }

    @Override
    public void setSelection(ISelection selection) {
        this.selection = selection;
        SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
        selectionListeners.forEach(l -> l.selectionChanged(event));
    }
}
