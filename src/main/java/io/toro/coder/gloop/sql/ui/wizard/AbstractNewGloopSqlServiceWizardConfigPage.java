/*
 * Base config page where the user picks a database connection and a SQL service type, with page
 * completeness driven by data-binding validation. Both choices live in observable values bound to
 * read-only combo viewers. The connection combo reads its items from an observable list, which
 * setIntegrateInstanceName refills with the instance's databases of the subclass's database type.
 * Subclasses add their own controls through doCreatePage, which runs after the two combos and
 * before wizard page support is attached, so any bindings they add take part in validation.
 */
package io.toro.coder.gloop.sql.ui.wizard;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import io.toro.coder.core.util.StringUtil;
import io.toro.coder.database.api.IntegrateDatabaseManager;
import io.toro.coder.database.ui.DatabaseMessages;
import io.toro.coder.gloop.sql.ui.GloopSqlMessages;
import io.toro.coder.ui.databind.DataBindingContext;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;
import io.toro.coder.xtend.common.ui.control.ConfigurableLabelProvider;
import io.toro.coder.xtend.common.ui.control.Controls;
import io.toro.gloop.service.sql.SqlServiceType;
import io.toro.martini.database.Database;

import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.wizard.WizardPageSupport;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

@SuppressWarnings("PMD.ShortMethodName")
public abstract class AbstractNewGloopSqlServiceWizardConfigPage extends AbstractCoderWizardPage {
    /**
     * Set by setIntegrateInstanceName and null until then; it stays null when the location belongs
     * to no instance.
     */
    protected String integrateInstanceName;

    @Extension
    protected final DataBindingContext bindingContext = new DataBindingContext();

    /**
     * A raw WritableValue with no value type; the constructor gives it defaultConnectionName.
     */
    protected final IObservableValue<String> connectionName = new WritableValue();
    /**
     * SELECT_SINGLE is only the initial value; the constructor replaces it with its defaultQueryType
     * argument.
     */
    protected final IObservableValue<SqlServiceType> queryType = new WritableValue(SqlServiceType.SELECT_SINGLE, SqlServiceType.class);

    /**
     * Holds only the default connection name until setIntegrateInstanceName replaces its contents.
     */
    protected final IObservableList<String> availableConnectionNames = new WritableList();

    protected AbstractNewGloopSqlServiceWizardConfigPage(final String title, final String message, final String defaultConnectionName, final SqlServiceType defaultQueryType) {
        super("Config Page", title, message);
        connectionName.setValue(defaultConnectionName);
        // Listing the default name lets the combo show the initial selection before any instance
        // is known.
        availableConnectionNames.add(defaultConnectionName);

        queryType.setValue(defaultQueryType);

        // The page starts incomplete; once it is built, WizardPageSupport ties completeness to the
        // binding context's validation status.
        setPageComplete(false);
    }

    @Override
    protected final Composite createPage(final Composite parent) {
        return Controls.newComposite(parent, (Composite composite) -> {
            Controls.fillGridLayout(composite, 2);

            Controls.newLabel(composite, "Connection Name:");
            Controls.newComboViewer(composite, SWT.READ_ONLY, (ComboViewer viewer) -> {
                Controls.hGrab(Controls.fillHGridData(viewer.getControl()));

                // ObservableListContentProvider follows changes to availableConnectionNames, so
                // the combo refreshes when setIntegrateInstanceName clears and refills the list.
                viewer.setContentProvider(new ObservableListContentProvider<>());

                viewer.setLabelProvider(new LabelProvider());
                // The default ViewerComparator sorts the names by label, whatever their order in
                // the list.
                viewer.setComparator(new ViewerComparator());
                viewer.setInput(availableConnectionNames);

                // A null status means valid. The empty-list check comes first, so when an instance
                // has only databases of another type, the user sees the no-connections message
                // rather than the must-select one.
                final Function<String, IStatus> nameValidator = (String name) -> {
                    IStatus status = null;
                    if (availableConnectionNames.isEmpty()) {
                        status = ValidationStatus.error(DatabaseMessages.noAvailableConnections());
                    } else if (StringUtils.isBlank(name)) {
                        status = ValidationStatus.error(GloopSqlMessages.connectionNameMustBeSelected());
                    }
                    return status;
                };
                bindingContext.bind(viewer, connectionName, nameValidator);
            });

            Controls.newLabel(composite, "Query Type:");
            Controls.newComboViewer(composite, SWT.READ_ONLY, (ComboViewer viewer) -> {
                Controls.hGrab(Controls.fillHGridData(viewer.getControl()));

                viewer.setContentProvider(ArrayContentProvider.getInstance());

                Controls.labelProvider(viewer, SqlServiceType.class, (ConfigurableLabelProvider<SqlServiceType> labelProvider) -> {
                    // prettifyEnum turns each enum constant into its display text.
                    labelProvider.setText((SqlServiceType type) -> StringUtil.prettifyEnum(type));
                });

                // Every SqlServiceType constant is offered; this list is fixed, unlike the
                // connection list.
                viewer.setInput(SqlServiceType.values());

                // Only a missing type is rejected; any enum constant passes.
                final Function<SqlServiceType, IStatus> typeValidator = (SqlServiceType type) -> {
                    IStatus status = null;
                    if (type == null) {
                        status = ValidationStatus.error(GloopSqlMessages.queryTypeMustBeSelected());
                    }
                    return status;
                };
                bindingContext.bind(viewer, queryType, typeValidator);
            });

            doCreatePage(composite);

            // Attached after doCreatePage so subclass bindings are already in the context. The
            // refresh then computes the first status, which sets page completeness and any error
            // message straight away.
            WizardPageSupport.create(this, bindingContext);
            bindingContext.refreshValidationStatus();
        });
    }

    protected abstract void doCreatePage(final Composite parent);

    protected abstract Database.Type getDatabaseType();

    public void setIntegrateInstanceName(final String integrateInstanceName) {
        this.integrateInstanceName = integrateInstanceName;

        // getCoderWizard needs the page to belong to a coder wizard; getNextPage of
        // AbstractNewGloopSqlServiceWizard calls this method when leaving the location page.
        final IntegrateDatabaseManager dbManager = getCoderWizard().getService(IntegrateDatabaseManager.class);

        // Captured before the list is cleared, so a choice that is still available can be kept.
        final String oldConnectionName = connectionName.getValue();
        availableConnectionNames.clear();

        // Keeps only databases whose type equals getDatabaseType and takes their names.
        final List<String> names = IterableExtensions.toList(IterableExtensions.map(IterableExtensions.filter(dbManager.getDatabases(this.integrateInstanceName),
            (Database<?> it) -> Objects.equal(it.type(), this.getDatabaseType())), (Database<?> it) -> it.name()));
        Iterables.addAll(this.availableConnectionNames, names);

        String selectedName = null;
        // The previous choice is kept if the new instance still has it; otherwise the first name
        // in list order is used, or null when the list is empty, which the validator then reports.
        // For example, with old choice ds1 and new list [ds2, ds1], ds1 stays selected; with old
        // choice ds3, ds2 is selected.
        if (this.availableConnectionNames.contains(oldConnectionName)) {
            selectedName = oldConnectionName;
        } else {
            selectedName = IterableExtensions.head(this.availableConnectionNames);
        }
        this.connectionName.setValue(selectedName);
    }

    /**
     * Reads the bound value, so it reflects the current combo selection.
     */
    public String getConnectionName() {
        return this.connectionName.getValue();
    }

    public SqlServiceType getQueryType() {
        return this.queryType.getValue();
    }
}
