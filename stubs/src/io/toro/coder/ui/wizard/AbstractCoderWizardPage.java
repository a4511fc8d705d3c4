/* Stand-in for the IDE's AbstractCoderWizardPage: a wizard page whose error message decides completeness. */
package io.toro.coder.ui.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractCoderWizardPage extends WizardPage {
    private String helpContextId;

    protected AbstractCoderWizardPage(String pageName, String title, String description) {
        super(pageName, title, null);
        setDescription(description);
    }

    protected abstract Composite createPage(Composite parent);

    @Override
    public void createControl(Composite parent) {
        setControl(createPage(parent));
        if (helpContextId != null) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), helpContextId);
        }
    }

    public void setHelpContextId(String helpContextId) {
        this.helpContextId = helpContextId;
    }

    public AbstractCoderWizard getCoderWizard() {
        return (AbstractCoderWizard) getWizard();
    }

    protected void updateErrorMessage(String message) {
        setErrorMessage(message);
        setPageComplete(message == null);
    }
}
