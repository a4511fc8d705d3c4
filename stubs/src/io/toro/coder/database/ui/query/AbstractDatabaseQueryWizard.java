/* Stand-in for the database plug-in's AbstractDatabaseQueryWizard: writes a query file and opens it. */
package io.toro.coder.database.ui.query;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;

import io.toro.coder.database.jdbc.ui.query.SqlQuery;
import io.toro.coder.ui.wizard.AbstractCoderWizard;

public abstract class AbstractDatabaseQueryWizard<T extends SqlQuery> extends AbstractCoderWizard {

    protected AbstractDatabaseQueryWizard(String title, ImageDescriptor wizardBanner) {
        super(title, wizardBanner);
    }

    public abstract T makeDatabaseQuery();

    public abstract String getLocation();

    public abstract String getFileExtension();

    public abstract String fileName();

    @Override
    public boolean performFinish() {
        String content = getService(DatabaseQuerySerializer.class).serialize(makeDatabaseQuery());
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(getLocation()).append(fileName()).addFileExtension(getFileExtension()));
        try {
            file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
        } catch (CoreException e) {
            MessageDialog.openError(getShell(), getWindowTitle(), e.getMessage());
            return false;
        }
        openFileInEditor(file);
        return true;
    }
}
