/*
 * Stand-in for the IDE's AbstractCoderWizard: a workbench wizard (new or export) that knows the
 * selected folder, the workbench services and how to open a file.
 */
package io.toro.coder.ui.wizard;

import java.util.Optional;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.ResourceUtil;

import io.toro.coder.integrate.api.http.CoderHttpService;

public abstract class AbstractCoderWizard extends Wizard implements INewWizard, IExportWizard {
    protected IWorkbench workbench;
    protected CoderHttpService httpService;
    /** The selected folder, or the folder of the selected file, or else of the active editor's file. */
    protected Optional<IFolder> selectedFolder = Optional.empty();

    protected AbstractCoderWizard(String title, ImageDescriptor wizardBanner) {
        setWindowTitle(title);
        setDefaultPageImageDescriptor(wizardBanner);
        setNeedsProgressMonitor(true);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;
        httpService = getService(CoderHttpService.class);
        IResource resource = Adapters.adapt(selection.getFirstElement(), IResource.class);
        IEditorPart editor = workbench.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        if (resource == null && editor != null) {
            resource = ResourceUtil.getFile(editor.getEditorInput());
        }
        IContainer container = resource instanceof IFile ? resource.getParent() : (IContainer) resource;
        selectedFolder = container instanceof IFolder ? Optional.of((IFolder) container) : Optional.empty();
    }

    public Optional<IFolder> getSelectedFolder() {
        return selectedFolder;
    }

    public <T> T getService(Class<T> service) {
        return PlatformUI.getWorkbench().getService(service);
    }

    protected void openFileInEditor(IFile file) {
        try {
            IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
        } catch (PartInitException e) {
            throw new IllegalStateException(e);
        }
    }
}
