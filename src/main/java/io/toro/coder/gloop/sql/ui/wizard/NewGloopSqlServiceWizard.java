/*
 * Wizard that creates a new Gloop SQL service file in two steps: a location and name page, then a
 * connection and query type page. Leaving the location page finds the Integrate instance that owns
 * the chosen location and hands its name to the type page, which reloads its connection list from
 * it. Finishing writes a service with an empty query, the chosen type and the chosen connection
 * pool name.
 */
package io.toro.coder.gloop.sql.ui.wizard;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.ui.resource.AbstractNewFileWizard;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.gloop.service.sql.CustomSqlService;

import org.eclipse.jface.wizard.IWizardPage;

public class NewGloopSqlServiceWizard extends AbstractNewFileWizard {

    private NewGloopSqlServiceWizardLocationPage locationPage;
    private NewGloopSqlServiceWizardTypePage typePage;

    public NewGloopSqlServiceWizard() {
        super("New Gloop SQL Service", CoderUIPlugin.getImageDescriptor(Images.GLOOP_SQL_WIZARD));
    }

    @Override
    public void addPages() {
        addPage(locationPage = new NewGloopSqlServiceWizardLocationPage());
        addPage(typePage = new NewGloopSqlServiceWizardTypePage());
    }

    @Override
    public boolean canFinish() {
        // Finish is allowed only on a complete page with no next page; getNextPage returns the
        // type page from the location page, so finishing is possible only from the type page.
        IWizardPage currentPage = getContainer().getCurrentPage();
        if (currentPage != null) {
            // Calling getNextPage here also pushes the current instance name into the type page,
            // so checking this on the location page refreshes its connection list.
            if (currentPage.isPageComplete() && getNextPage(currentPage) == null) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        if (page == locationPage) {
            // No instance at the location gives null, and the type page then shows no connections.
            String instanceName = getIntegrateInstanceStore().getInstanceByLocation(locationPage.getLocation())
                    .map(IntegrateInstance::getName)
                    .orElse(null);
            typePage.setIntegrateInstanceName(instanceName);
            return typePage;
        } else {
            return null;
        }
    }

    @Override
    public boolean performFinish() {
        CustomSqlService sqlService = new CustomSqlService();

        sqlService.setName(locationPage.getFilename());
        sqlService.setQuery("");
        sqlService.setSqlType(typePage.getSelectedType());
        sqlService.setConnectionPoolName(typePage.getConnectionName());

        // The wizard's result is whatever createFile reports, so a failed write keeps the wizard
        // open.
        return createFile(sqlService.marshall(),
                locationPage.getFilename(),
                locationPage.getFileExtension(),
                locationPage.getLocation());
    }
}
