/* Stand-in for the IDE's ISelectionListener: a SelectionListener written as a lambda for widgetSelected. */
package io.toro.coder.ui.util;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

@FunctionalInterface
public interface ISelectionListener extends SelectionListener {
    @Override
    default void widgetDefaultSelected(SelectionEvent e) {
        // only selection counts
    }
}
