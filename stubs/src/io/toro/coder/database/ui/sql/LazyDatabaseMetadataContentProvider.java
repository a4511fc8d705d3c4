/*
 * Stand-in for the database plug-in's LazyDatabaseMetadataContentProvider: the database tree (schemas,
 * their "Tables", tables, columns) of the input's pool, read from the instance
 * (GET api/coder/databases/<pool>/metadata) when first shown.
 */
package io.toro.coder.database.ui.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.integrate.api.http.CoderHttpService;
import io.toro.martini.database.SchemaTableDatabase;

public class LazyDatabaseMetadataContentProvider implements ILazyTreeContentProvider {
    private final IntegrateInstance instance;
    private final CoderHttpService httpService;
    private TreeViewer viewer;

    public LazyDatabaseMetadataContentProvider(IntegrateInstance instance, IntegrateInstanceManager instanceManager) {
        this.instance = instance;
        this.httpService = new CoderHttpService(instanceManager);
    }

    record Table(String name, String schemaName, String catalogName, List<SchemaTableDatabase.Table.Column> columns) implements SchemaTableDatabase.Table {
        @Override
        public boolean equals(Object o) {
            return o instanceof Table && ((Table) o).name.equals(name) && ((Table) o).schemaName.equals(schemaName);
        }

        @Override
        public int hashCode() {
            return name.hashCode() * 31 + schemaName.hashCode();
        }
    }

    record Column(String name, String typeName, SchemaTableDatabase.Table table) implements SchemaTableDatabase.Table.Column {
        @Override
        public String toString() {
            return name;
        }
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        this.viewer = (TreeViewer) viewer;
        if (newInput instanceof DatabaseMetadata) {
            ((DatabaseMetadata) newInput).setLoader(this::load);
        }
    }

    @SuppressWarnings("unchecked")
    private List<SchemaMetadata> load(String pool) {
        if (instance == null) {
            return Collections.emptyList();
        }
        try {
            Map<String, Object>[] schemas = httpService.from(instance).acceptJSON().get()
                    .url(url -> url.withCoderApi().paths("databases", pool, "metadata")).execute(Map[].class).getContent();
            List<SchemaMetadata> result = new ArrayList<>();
            for (Map<String, Object> schema : schemas) {
                Map<SchemaTableDatabase.Table, List<SchemaTableDatabase.Table.Column>> tables = new LinkedHashMap<>();
                for (Map<String, Object> t : (List<Map<String, Object>>) schema.get("tables")) {
                    List<SchemaTableDatabase.Table.Column> columns = new ArrayList<>();
                    Table table = new Table((String) t.get("name"), (String) t.get("schema"), (String) t.get("catalog"), columns);
                    for (Map<String, Object> c : (List<Map<String, Object>>) t.get("columns")) {
                        columns.add(new Column((String) c.get("name"), (String) c.get("type"), table));
                    }
                    tables.put(table, columns);
                }
                result.add(new SchemaMetadata((String) schema.get("name"), tables));
            }
            return result;
        } catch (Exception e) {
            // a pool that cannot be read shows no schemas
            return Collections.emptyList();
        }
    }

    private List<?> children(Object element) {
        if (element instanceof DatabaseMetadata) {
            SchemaList schemaList = new SchemaList((DatabaseMetadata) element, ((DatabaseMetadata) element).getSchemas());
            return schemaList.getSchemas().stream().map(s -> new SchemaElement(schemaList, s)).toList();
        } else if (element instanceof SchemaElement) {
            return List.of(new TableList((SchemaElement) element));
        } else if (element instanceof TableList) {
            TableList tableList = (TableList) element;
            return tableList.getSchemaElement().getSchemaMetadata().getTables().entrySet().stream()
                    .map(e -> new TableElement(tableList, e.getKey(), e.getValue())).toList();
        } else if (element instanceof TableElement) {
            return ((TableElement) element).getColumns();
        }
        return Collections.emptyList();
    }

    @Override
    public void updateElement(Object parent, int index) {
        List<?> children = children(parent);
        if (index < children.size()) {
            Object child = children.get(index);
            viewer.replace(parent, index, child);
            updateChildCount(child, -1);
        }
    }

    @Override
    public void updateChildCount(Object element, int currentChildCount) {
        int count = children(element).size();
        if (count != currentChildCount) {
            viewer.setChildCount(element, count);
        }
    }

    @Override
    public Object getParent(Object element) {
        if (element instanceof SchemaElement) {
            return ((SchemaElement) element).getSchemaList().getDatabaseMetadata();
        } else if (element instanceof TableList) {
            return ((TableList) element).getSchemaElement();
        } else if (element instanceof TableElement) {
            return ((TableElement) element).getTableList();
        } else if (element instanceof SchemaTableDatabase.Table.Column) {
            return findTable(((SchemaTableDatabase.Table.Column) element).table());
        }
        return null;
    }

    private Object findTable(SchemaTableDatabase.Table table) {
        DatabaseMetadata metadata = (DatabaseMetadata) viewer.getInput();
        SchemaList schemaList = new SchemaList(metadata, metadata.getSchemas());
        for (SchemaMetadata schema : schemaList.getSchemas()) {
            if (schema.getTables().containsKey(table)) {
                return new TableElement(new TableList(new SchemaElement(schemaList, schema)), table, schema.getTables().get(table));
            }
        }
        return null;
    }
}
