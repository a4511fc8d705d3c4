/* Stand-in for the database plug-in's NewSqlQueryWizardPage: connection, location and name of a query file. */
package io.toro.coder.database.jdbc.ui.query;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import io.toro.coder.database.api.IntegrateDatabaseManager;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.integrate.ui.resource.NewFileWizardPage;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.martini.database.Database;

public class NewSqlQueryWizardPage extends NewFileWizardPage {
    private final String defaultConnection;
    private ComboViewer connectionViewer;

    public NewSqlQueryWizardPage(String defaultConnection, String fileName, String title, String description) {
        super(title, description, "sql");
        this.defaultConnection = defaultConnection;
        setDefaultName(fileName);
    }

    @Override
    protected Composite createPage(Composite parent) {
        Composite page = super.createPage(parent);
        LabelBuilder.newLabel(page, "Connection:").build();
        connectionViewer = new ComboViewer(page, SWT.READ_ONLY);
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(connectionViewer.getControl());
        connectionViewer.setContentProvider(ArrayContentProvider.getInstance());
        connectionViewer.setLabelProvider(new LabelProvider());
        IntegrateInstanceManager instances = getCoderWizard().getService(IntegrateInstanceManager.class);
        String instance = instances.getIntegrateInstanceStore().getInstanceByLocation(getLocation()).map(i -> i.getName())
                .orElse(instances.getIntegrateInstanceStore().getInstances().stream().map(i -> i.getName()).findFirst().orElse(null));
        connectionViewer.setInput(getCoderWizard().getService(IntegrateDatabaseManager.class).getDatabases(instance).stream().map(Database::name).toArray());
        if (defaultConnection != null) {
            connectionViewer.setSelection(new StructuredSelection(defaultConnection));
        }
        return page;
    }

    public String getConnection() {
        return (String) connectionViewer.getStructuredSelection().getFirstElement();
    }

    public String getFileName() {
        return getFilename();
    }
}
