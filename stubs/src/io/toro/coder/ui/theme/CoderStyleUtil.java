/* Stand-in for the IDE's theme helper CoderStyleUtil. */
package io.toro.coder.ui.theme;

import org.eclipse.swt.widgets.Control;

public final class CoderStyleUtil {
    private CoderStyleUtil() {
    }

    /** Flat buttons take their parent's background. */
    public static void styleFlatButton(Control control) {
        control.setBackground(control.getParent().getBackground());
    }
}
