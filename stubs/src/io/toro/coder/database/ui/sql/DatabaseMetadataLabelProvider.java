/* Stand-in for the database plug-in's DatabaseMetadataLabelProvider: labels of the database tree's nodes. */
package io.toro.coder.database.ui.sql;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;

import io.toro.martini.database.SchemaTableDatabase;

public class DatabaseMetadataLabelProvider extends LabelProvider implements IStyledLabelProvider {

    @Override
    public StyledString getStyledText(Object element) {
        if (element instanceof SchemaElement) {
            return new StyledString(((SchemaElement) element).getSchemaMetadata().getName());
        } else if (element instanceof TableList) {
            return new StyledString("Tables");
        } else if (element instanceof TableElement) {
            return new StyledString(((TableElement) element).getTable().name());
        } else if (element instanceof SchemaTableDatabase.Table.Column) {
            SchemaTableDatabase.Table.Column column = (SchemaTableDatabase.Table.Column) element;
            return new StyledString(column.name()).append(" : " + column.typeName(), StyledString.DECORATIONS_STYLER);
        }
        return new StyledString(String.valueOf(element));
    }

    @Override
    public String getText(Object element) {
        return getStyledText(element).getString();
    }
}
