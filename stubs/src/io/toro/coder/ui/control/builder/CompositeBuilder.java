/* Stand-in for the IDE's CompositeBuilder. */
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Creates the Composite at once; layout sets its layout.
 */
public class CompositeBuilder extends ControlBuilder<Composite, CompositeBuilder> {
    private CompositeBuilder(Composite composite) {
        super(composite);
    }

    public static CompositeBuilder newComposite(Composite parent, int style) {
        return new CompositeBuilder(new Composite(parent, style));
    }

    public CompositeBuilder layout(Layout layout) {
        control.setLayout(layout);
        return this;
    }
}
