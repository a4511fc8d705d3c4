/* Stand-in for the database plug-in's AbstractDatabaseQueryWizard: writes a query file and opens it. */
package io.toro.coder.database.ui.query;

import org.eclipse.jface.resource.ImageDescriptor;

import io.toro.coder.database.jdbc.ui.query.SqlQuery;
import io.toro.coder.integrate.ui.resource.AbstractNewFileWizard;

public abstract class AbstractDatabaseQueryWizard<T extends SqlQuery> extends AbstractNewFileWizard {

    protected AbstractDatabaseQueryWizard(String title, ImageDescriptor wizardBanner) {
        super(title, wizardBanner);
    }

    public abstract T makeDatabaseQuery();

    public abstract String getLocation();

    public abstract String getFileExtension();

    public abstract String fileName();

    @Override
    public boolean performFinish() {
        return createFile(getService(DatabaseQuerySerializer.class).serialize(makeDatabaseQuery()), fileName(), getFileExtension(), getLocation());
    }
}
