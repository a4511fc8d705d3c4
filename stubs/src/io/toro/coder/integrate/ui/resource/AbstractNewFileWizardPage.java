/* Stand-in for the IDE's AbstractNewFileWizardPage: location and name of a new file in a package's code. */
package io.toro.coder.integrate.ui.resource;

import java.util.Optional;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;

public abstract class AbstractNewFileWizardPage extends AbstractCoderWizardPage {

    protected AbstractNewFileWizardPage(String pageName, String title, String description) {
        super(pageName, title, description);
    }

    public abstract String getFilename();

    public abstract String getFileExtension();

    public abstract String getLocation();

    /** An existing code folder of a package, or a folder below one. */
    protected boolean isValidLocation(String location) {
        if (!Path.ROOT.isValidPath(location) || new Path(location).segmentCount() < 3) {
            return false;
        }
        IResource folder = ResourcesPlugin.getWorkspace().getRoot().findMember(location);
        return folder instanceof IFolder
                && (CoderResourceUtil.isCodeFolder((IFolder) folder) || CoderResourceUtil.isCodePackageFolder((IFolder) folder));
    }

    /** A valid file name that is not taken at the location; otherwise the page shows why and false is answered. */
    protected boolean isValidateName(String name) {
        IPath file = new Path(getLocation()).append(name).addFileExtension(getFileExtension());
        if (!ResourcesPlugin.getWorkspace().validateName(name, IResource.FILE).isOK() || !Character.isJavaIdentifierStart(name.charAt(0))) {
            updateErrorMessage("Not a valid name: " + name);
            return false;
        }
        if (ResourcesPlugin.getWorkspace().getRoot().exists(file)) {
            updateErrorMessage(file + " already exists");
            return false;
        }
        return true;
    }

    protected Optional<String> selectWorkspaceLocation() {
        ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(), ResourcesPlugin.getWorkspace().getRoot(), false, "Select a code folder");
        if (dialog.open() != Window.OK || dialog.getResult().length == 0) {
            return Optional.empty();
        }
        return Optional.of(((IPath) dialog.getResult()[0]).toString());
    }
}
