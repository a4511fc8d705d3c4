/* Stand-in for the IDE's GridUtil. */
package io.toro.coder.ui.util;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

public final class GridUtil {
    private GridUtil() {
    }

    /** Excludes a control from its grid layout and hides it, or shows it again. */
    public static void setExcluded(Control control, boolean excluded) {
        ((GridData) control.getLayoutData()).exclude = excluded;
        control.setVisible(!excluded);
    }
}
