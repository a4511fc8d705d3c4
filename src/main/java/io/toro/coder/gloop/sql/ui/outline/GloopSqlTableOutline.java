/*
 * Shows the database's tables as one flat, filterable list for the SQL service editor, and keeps
 * an optional companion tree viewer in step with it. setDatabaseMetadata stores the metadata and
 * rebuilds the list through updateInput, which flattens every schema's tables into TableElements.
 * Metadata may arrive before the outline viewer exists, so updateInput skips quietly until then
 * and init calls it again. Selecting a table selects and reveals the same element in the companion
 * tree, and double-clicking opens or closes that element one level there.
 */
package io.toro.coder.gloop.sql.ui.outline;

import io.toro.coder.database.ui.sql.DatabaseMetadata;
import io.toro.coder.database.ui.sql.DatabaseMetadataLabelProvider;
import io.toro.coder.database.ui.sql.SchemaElement;
import io.toro.coder.database.ui.sql.SchemaList;
import io.toro.coder.database.ui.sql.SchemaMetadata;
import io.toro.coder.database.ui.sql.TableElement;
import io.toro.coder.database.ui.sql.TableList;
import io.toro.coder.ui.outline.FilteredTableContentOutline;
import io.toro.coder.ui.util.CoderStyler;
import io.toro.coder.ui.util.SearchPatternFilter;
import io.toro.martini.database.SchemaTableDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.SearchPattern;

public class GloopSqlTableOutline extends FilteredTableContentOutline {

    private DatabaseMetadata databaseMetadata;

    private TreeViewer dbMetadataViewer;

    @Override
    public void init() {
        // Every listener checks dbMetadataViewer first, because the tree is optional and set
        // separately through setDatabaseMetadataViewer.
        getOutlineViewer().addSelectionChangedListener(e -> {
            if (dbMetadataViewer != null) {
                TableElement table = (TableElement) e.getStructuredSelection().getFirstElement();
                // An emptied selection gives null here, so the tree keeps its current selection
                // instead of being cleared.
                if (table == null) {
                    return;
                }
                dbMetadataViewer.setSelection(new StructuredSelection(table));
                dbMetadataViewer.reveal(new StructuredSelection(table));
            }
        });

        getOutlineViewer().addDoubleClickListener(e -> {
            if (dbMetadataViewer != null) {
                // Reads the outline's current selection rather than the event's, so the toggle
                // acts on the table the single click just selected.
                TableElement table = (TableElement) getOutlineViewer().getStructuredSelection().getFirstElement();
                if (table == null) {
                    return;
                }
                // Toggle one level only: a collapsed table shows its direct children, and an
                // expanded one is closed without touching deeper levels.
                if (!dbMetadataViewer.getExpandedState(table)) {
                    dbMetadataViewer.expandToLevel(table, 1);
                } else {
                    dbMetadataViewer.collapseToLevel(table, 1);
                }
            }
        });

        // Catches metadata that setDatabaseMetadata stored before the viewer was created.
        updateInput();
    }

    @Override
    public SearchPatternFilter makeFilter() {
        return new DatabaseTableFilter();
    }

    @Override
    public IStructuredContentProvider makeContentProvider() {
        return ArrayContentProvider.getInstance();
    }

    @Override
    public IBaseLabelProvider makeLabelProvider() {
        return new DelegatingStyledCellLabelProvider(new DatabaseMetadataLabelProvider()) {
            @Override
            protected StyledString getStyledText(Object element) {
                StyledString styledText = new StyledString();
                if (element instanceof TableElement) {
                    SchemaTableDatabase.Table table = ((TableElement) element).getTable();

                    styledText.append(table.name());
                    if (StringUtils.isNotBlank(table.schemaName())) {
                        styledText.append(" - " + table.schemaName(), CoderStyler.getGrayStyler());
                    }
                    if (StringUtils.isNotBlank(table.catalogName())) {
                        styledText.append(" - " + table.catalogName(), CoderStyler.getGrayStyler());
                    }
                }

                return styledText;
            }
        };
    }

    @Override
    public String getSearchMessage() {
        return "Search table name in the database or pattern (*)";
    }

    public void setDatabaseMetadata(DatabaseMetadata databaseMetadata) {
        this.databaseMetadata = databaseMetadata;
        updateInput();
    }

    public void setDatabaseMetadataViewer(TreeViewer dbMetadataViewer) {
        this.dbMetadataViewer = dbMetadataViewer;
    }

    private void updateInput() {
        // Called from setDatabaseMetadata and from init, so either may run first; without the
        // disposal check, a late metadata update after the outline closes would set input on a
        // dead table.
        if (databaseMetadata == null
                || getOutlineViewer() == null
                || getOutlineViewer().getTable().isDisposed()) {
            return;
        }

        List<TableElement> tables = new ArrayList<>();

        // Each table is wrapped with a TableList over a SchemaElement for its schema, so every
        // TableElement carries its schema and list context as well as its columns.
        SchemaList schemaList = new SchemaList(databaseMetadata, databaseMetadata.getSchemas());
        for (SchemaMetadata schema : schemaList.getSchemas()) {
            SchemaElement schemaElement = new SchemaElement(schemaList, schema);
            TableList tableList = new TableList(schemaElement);
            for (Map.Entry<SchemaTableDatabase.Table, List<SchemaTableDatabase.Table.Column>> entry : schema.getTables().entrySet()) {
                tables.add(new TableElement(tableList, entry.getKey(), entry.getValue()));
            }
        }

        getOutlineViewer().setInput(tables);
    }

    private class DatabaseTableFilter extends SearchPatternFilter {

        @Override
        public boolean select(Viewer viewer, SearchPattern searchPattern, Object parentElement, Object element) {
            if (element instanceof TableElement) {
                SchemaTableDatabase.Table table = ((TableElement) element).getTable();

                // The name is lowercased and kept when it contains the raw pattern text or matches
                // it as a SearchPattern; for example "Customer_Orders" becomes "customer_orders"
                // and passes for "order".
                String tableName = table.name().toLowerCase();
                if (!tableName.contains(searchPattern.getPattern())
                        && !searchPattern.matches(tableName)) {
                    return false;
                }

                return true;
            }

            return true;
        }
    }
}
