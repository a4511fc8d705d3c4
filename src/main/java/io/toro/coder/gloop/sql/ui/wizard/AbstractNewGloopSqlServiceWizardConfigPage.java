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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

@SuppressWarnings("PMD.ShortMethodName")
public abstract class AbstractNewGloopSqlServiceWizardConfigPage extends AbstractCoderWizardPage {
    protected String integrateInstanceName;

    @Extension
    protected final DataBindingContext bindingContext = new DataBindingContext();

    protected final IObservableValue<String> connectionName = new WritableValue();
    /**
     * SELECT_SINGLE is only the initial value; the constructor replaces it with its sqlQuery
     * argument.
     */
    protected final IObservableValue<SqlServiceType> queryType = new WritableValue(SqlServiceType.SELECT_SINGLE, SqlServiceType.class);

    protected final IObservableList<String> availableConnectionNames = new WritableList();

    protected AbstractNewGloopSqlServiceWizardConfigPage(final String title, final String message, final String defaultConnectionName, final SqlServiceType sqlQuery) {
        super("Config Page", title, message);
        connectionName.setValue(defaultConnectionName);
        // Seeds the list with the default so the combo has an entry before an instance is known.
        // setIntegrateInstanceName replaces the whole list.
        availableConnectionNames.add(defaultConnectionName);

        queryType.setValue(sqlQuery);

        // The page starts incomplete. WizardPageSupport later ties completeness to the binding
        // validation status.
        setPageComplete(false);
    }

    @Override
    protected final Composite createPage(final Composite parent) {
        final Procedures.Procedure1<Composite> _function = (Composite it) -> {
            Controls.fillGridLayout(it, 2);

            Controls.newLabel(it, "Connection Name:");
            final Procedures.Procedure1<ComboViewer> _function_1 = (ComboViewer it_1) -> {
                Controls.hGrab(Controls.fillHGridData(it_1.getControl()));

                ObservableListContentProvider<Object> _observableListContentProvider = new ObservableListContentProvider<>();
                it_1.setContentProvider(_observableListContentProvider);

                LabelProvider _labelProvider = new LabelProvider();
                it_1.setLabelProvider(_labelProvider);
                ViewerComparator _viewerComparator = new ViewerComparator();
                it_1.setComparator(_viewerComparator);
                it_1.setInput(availableConnectionNames);

                // An empty list reports that no connections exist instead of asking for a
                // selection. Otherwise a blank name is an error, and null is returned when neither
                // case applies.
                final Function<String, IStatus> nameValidator = (String name) -> {
                    IStatus status = null;
                    boolean _isEmpty = availableConnectionNames.isEmpty();
                    if (_isEmpty) {
                        status = ValidationStatus.error(DatabaseMessages.noAvailableConnections());
                    } else {
                        IStatus _switchResult = null;
                        boolean _isBlank = StringUtils.isBlank(name);
                        if (_isBlank) {
                            _switchResult = ValidationStatus.error(GloopSqlMessages.connectionNameMustBeSelected());
                        }
                        status = _switchResult;
                    }
                    return status;
                };
                bindingContext.bind(it_1, connectionName, nameValidator);
            };
            Controls.newComboViewer(it, 8, _function_1);

            Controls.newLabel(it, "Query Type:");
            final Procedures.Procedure1<ComboViewer> _function_2 = (ComboViewer it_1) -> {
                Controls.hGrab(Controls.fillHGridData(it_1.getControl()));

                it_1.setContentProvider(ArrayContentProvider.getInstance());

                final Procedures.Procedure1<ConfigurableLabelProvider<SqlServiceType>> _function_3 = (ConfigurableLabelProvider<SqlServiceType> it_2) -> {
                    final Functions.Function1<SqlServiceType, String> _function_4 = (SqlServiceType it_3) -> {
                        return StringUtil.prettifyEnum(it_3);
                    };
                    it_2.setText(_function_4);
                };
                Controls.<SqlServiceType>labelProvider(it_1, SqlServiceType.class, _function_3);

                // Offers every SqlServiceType, labelled by prettifyEnum.
                it_1.setInput(SqlServiceType.values());

                final Function<SqlServiceType, IStatus> typeValidator = (SqlServiceType type) -> {
                    IStatus status = null;
                    if (type == null) {
                        status = ValidationStatus.error(GloopSqlMessages.queryTypeMustBeSelected());
                    }
                    return status;
                };
                bindingContext.bind(it_1, queryType, typeValidator);
            };
            Controls.newComboViewer(it, 8, _function_2);

            // Runs before page support is attached and validation is refreshed, so the first
            // status shown also covers the subclass controls.
            doCreatePage(it);

            WizardPageSupport.create(this, bindingContext);
            // Forces an immediate validation pass, so errors such as an empty connection list show
            // when the page opens.
            bindingContext.refreshValidationStatus();
        };
        return Controls.newComposite(parent, _function);
    }

    protected abstract void doCreatePage(final Composite parent);

    protected abstract Database.Type getDatabaseType();

    /**
     * Called when leaving the location page. It reloads the connection names for the instance and
     * keeps the previous selection if it is still offered. Otherwise it selects the first name, or
     * null when there are none.
     */
    public void setIntegrateInstanceName(final String integrateInstanceName) {
        this.integrateInstanceName = integrateInstanceName;

        final IntegrateDatabaseManager dbManager = getCoderWizard().getService(IntegrateDatabaseManager.class);

        final String oldConnectionName = connectionName.getValue();
        // Clearing also drops the seeded default, so a default the instance lacks is no longer
        // offered.
        availableConnectionNames.clear();

        final Functions.Function1<Database<?>, Boolean> _function = (Database<?> it) -> {
            final Database.Type _type = it.type();
            final Database.Type _databaseType = this.getDatabaseType();
            return Boolean.valueOf(Objects.equal(_type, _databaseType));
        };
        final Functions.Function1<Database<?>, String> _function_1 = (Database<?> it) -> {
            return it.name();
        };
        // Keeps only databases whose type equals getDatabaseType. The names keep the manager's
        // order.
        final List<String> names = IterableExtensions.<String>toList(IterableExtensions.<Database<?>, String>map(IterableExtensions.<Database<?>>filter(dbManager.getDatabases(this.integrateInstanceName), _function), _function_1));
        Iterables.<String>addAll(this.availableConnectionNames, names);

        String selectedName = null;
        final boolean _contains = this.availableConnectionNames.contains(oldConnectionName);
        if (_contains) {
            selectedName = oldConnectionName;
        } else {
            // head takes the first name in list order, not the sorted order the combo displays.
            // For example, with names ["b", "a"] the selection is "b".
            selectedName = IterableExtensions.<String>head(this.availableConnectionNames);
        }
        this.connectionName.setValue(selectedName);
    }

    public String getConnectionName() {
        return this.connectionName.getValue();
    }

    public SqlServiceType getQueryType() {
        return this.queryType.getValue();
    }
}
