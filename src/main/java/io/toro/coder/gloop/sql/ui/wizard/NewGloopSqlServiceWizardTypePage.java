/*
 * Wizard page where the user chooses a database connection and the kind of SQL query for the new
 * service. The connection combo is filled from the databases of the Integrate instance named by
 * the wizard, and is empty when there is none. Query types come from SqlServiceType, starting with
 * SELECT_SINGLE chosen. Changes in either control run validate, and the wizard reads
 * getSelectedType and getConnectionName when finishing.
 */
package io.toro.coder.gloop.sql.ui.wizard;

import io.toro.coder.database.api.IntegrateDatabaseManager;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;
import io.toro.gloop.service.sql.SqlServiceType;
import io.toro.martini.database.Database;

import java.util.stream.Collectors;

import org.apache.commons.lang3.text.WordUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class NewGloopSqlServiceWizardTypePage extends AbstractCoderWizardPage {

    /**
     * Starts as SELECT_SINGLE to match the row preselected in createPage; becomes null when the
     * user clears the table selection.
     */
    private SqlServiceType selectedType = SqlServiceType.SELECT_SINGLE;

    /**
     * Null until the wizard passes a name from the location page, and null again when the location
     * belongs to no instance.
     */
    private String instanceName;

    private ComboViewer conNameViewer;

    protected NewGloopSqlServiceWizardTypePage() {
        super("Type Page", "New Gloop SQL Service", "Select a connection name and query type");
        // Starts incomplete so Finish stays off until a connection has been chosen.
        setPageComplete(false);
    }

    @Override
    protected Composite createPage(Composite composite) {
        Composite page = CompositeBuilder.newComposite(composite, SWT.NONE)
                .layout(GridLayoutFactory.fillDefaults().numColumns(2).create())
                .build();

        LabelBuilder.newLabel(page, "Connection Name:")
                .layoutData(GridDataFactory.swtDefaults().create())
                .build();

        // Read-only, so only names from the instance's database list can be picked, never typed
        // ones.
        conNameViewer = new ComboViewer(page, SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(conNameViewer.getCombo());

        conNameViewer.setContentProvider(ArrayContentProvider.getInstance());
        conNameViewer.setLabelProvider(new LabelProvider());
        conNameViewer.addSelectionChangedListener(e -> {
            validate();
        });

        // Fills the combo from whatever instanceName holds when the controls are built.
        setConnections();

        LabelBuilder.newLabel(page, "Query Type:")
                .layoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.TOP).create())
                .build();

        TableViewer typeListViewer = new TableViewer(page, SWT.SINGLE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(typeListViewer.getTable());

        typeListViewer.setContentProvider(ArrayContentProvider.getInstance());
        typeListViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // Turns enum constants into words, e.g. SELECT_SINGLE to "select single" to
                // "Select Single".
                return WordUtils.capitalize(element.toString().replace("_", " ").toLowerCase());
            }

            @Override
            public Image getImage(Object element) {
                return CoderUIPlugin.getImage(Images.GLOOP_SQL);
            }
        });

        typeListViewer.setInput(SqlServiceType.values());
        // Set before the listener below is added, so this preselection does not trigger validate
        // and selectedType keeps its initial value.
        typeListViewer.setSelection(new StructuredSelection(SqlServiceType.SELECT_SINGLE));
        typeListViewer.addSelectionChangedListener(e -> {
            selectedType = null;
            if (!typeListViewer.getStructuredSelection().isEmpty()) {
                selectedType = (SqlServiceType) typeListViewer.getStructuredSelection().getFirstElement();
            }
            validate();
        });

        return page;
    }

    private void setConnections() {
        if (instanceName == null) {
            // Null input leaves the combo empty, so validate keeps asking for a connection.
            conNameViewer.setInput(null);
        } else {
            IntegrateDatabaseManager dbManager = getCoderWizard().getService(IntegrateDatabaseManager.class);
            // The combo holds plain database names, so selections and getConnectionName compare
            // and return strings.
            conNameViewer.setInput(dbManager.getDatabases(instanceName).stream()
                    .map(Database::name)
                    .collect(Collectors.toList()));
        }
    }

    /**
     * Called each time the wizard leaves the location page, replacing the combo contents. A chosen
     * connection is selected again, which revalidates the page: it stays chosen while the new list
     * has it, and is asked for again when it does not.
     */
    public void setIntegrateInstanceName(String instanceName) {
        // Read before setConnections replaces the combo input, so the earlier choice can be
        // applied to the new list.
        String connectionName = getConnectionName();
        this.instanceName = instanceName;
        setConnections();
        if (connectionName != null) {
            conNameViewer.setSelection(new StructuredSelection(connectionName));
        }
    }

    public SqlServiceType getSelectedType() {
        return selectedType;
    }

    public String getConnectionName() {
        // Null means no connection chosen; performFinish passes that on as the connection pool
        // name.
        if (conNameViewer.getSelection().isEmpty()) {
            return null;
        } else {
            return (String) conNameViewer.getStructuredSelection().getFirstElement();
        }
    }

    private void validate() {
        // The query type is checked before the connection, so with both missing only the type
        // message shows.
        if (selectedType == null) {
            updateErrorMessage("Select a query type");
        } else if (conNameViewer.getSelection().isEmpty()) {
            updateErrorMessage("Select a connection name");
        } else {
            updateErrorMessage(null);
        }
    }
}
