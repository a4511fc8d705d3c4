/*
 * Base for two-page wizards that create a SQL gloop service file. A location page picks where the
 * file goes, then a config page picks the connection and the query type. On finish the subclass
 * builds the service and its marshalled text is written as the new file. Subclasses supply both
 * pages and the service through the three factory methods. Leaving the location page tells the
 * config page which Integrate instance owns the chosen location, so it can reload the connections.
 */
package io.toro.coder.gloop.sql.ui.wizard;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.ui.resource.AbstractNewFileWizard;
import io.toro.coder.integrate.ui.resource.NewFileWizardPage;
import io.toro.gloop.service.sql.AbstractSqlService;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;

@SuppressWarnings({"PMD.UseObjectForClearerAPI","PMD.AbstractNaming"})
public abstract class AbstractNewGloopSqlServiceWizard extends AbstractNewFileWizard {
    protected NewFileWizardPage locationPage;
    protected AbstractNewGloopSqlServiceWizardConfigPage configPage;

    public AbstractNewGloopSqlServiceWizard(final String title, final ImageDescriptor wizardBanner) {
        super(title, wizardBanner);
    }

    @Override
    public void addPages() {
        // Assigning inside addPage keeps these fields pointing at the exact page objects that
        // getNextPage compares against and that performFinish reads.
        addPage(locationPage = createFilePage());
        addPage(configPage = createConfigPage());
    }

    @Override
    public boolean canFinish() {
        // Finish is allowed only on a complete page that has no next page, so the location page
        // alone never enables it; with no current page at all, finish is allowed.
        final IWizardPage currentPage = getContainer().getCurrentPage();

        if (currentPage != null) {
            if (currentPage.isPageComplete() && getNextPage(currentPage) == null) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public IWizardPage getNextPage(final IWizardPage page) {
        if (page == locationPage) {
            // A location that belongs to no known instance gives a null name, which is passed to
            // the config page unchanged.
            final String instanceName = integrateInstanceStore.getInstanceByLocation(locationPage.getLocation())
                .map(IntegrateInstance::getName).orElse(null);

            configPage.setIntegrateInstanceName(instanceName);
            return configPage;
        }
        return null;
    }

    @Override
    public boolean performFinish() {
        final AbstractSqlService gloopService = createGloopService();
        // The service text is produced first; the boolean from createFile becomes the wizard's
        // finish result.
        return createFile(gloopService.marshall(), locationPage.getFilename(), locationPage.getFileExtension(), locationPage.getLocation());
    }

    protected abstract AbstractNewGloopSqlServiceWizardConfigPage createConfigPage();

    protected abstract NewFileWizardPage createFilePage();

    protected abstract AbstractSqlService createGloopService();

}
