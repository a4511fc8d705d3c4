/* Stand-in for the IDE's ConfigurableLabelProvider: a label provider whose text is a function of the element. */
package io.toro.coder.xtend.common.ui.control;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.xtext.xbase.lib.Functions;

public class ConfigurableLabelProvider<T> extends LabelProvider {
    private final Class<T> type;
    private Functions.Function1<T, String> text;

    public ConfigurableLabelProvider(Class<T> type) {
        this.type = type;
    }

    public void setText(Functions.Function1<T, String> text) {
        this.text = text;
    }

    @Override
    public String getText(Object element) {
        return text != null && type.isInstance(element) ? text.apply(type.cast(element)) : super.getText(element);
    }
}
