/* Stand-in for the IDE's AbstractNewFileWizard: writes a new file into the workspace and opens it. */
package io.toro.coder.integrate.ui.resource;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.ui.wizard.AbstractCoderWizard;

public abstract class AbstractNewFileWizard extends AbstractCoderWizard {
    protected IntegrateInstanceStore integrateInstanceStore;

    protected AbstractNewFileWizard(String title, ImageDescriptor wizardBanner) {
        super(title, wizardBanner);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        super.init(workbench, selection);
        integrateInstanceStore = getService(IntegrateInstanceManager.class).getIntegrateInstanceStore();
    }

    public IntegrateInstanceStore getIntegrateInstanceStore() {
        return integrateInstanceStore;
    }

    /** Writes {@code location/name.extension} (an existing file is kept) and opens it; false on failure. */
    protected boolean createFile(String content, String name, String extension, String location) {
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(location).append(name).addFileExtension(extension));
        try {
            if (file.exists()) {
                MessageDialog.openError(getShell(), getWindowTitle(), file.getFullPath() + " already exists");
                return false;
            }
            file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
        } catch (CoreException e) {
            MessageDialog.openError(getShell(), getWindowTitle(), e.getMessage());
            return false;
        }
        openFileInEditor(file);
        return true;
    }
}
