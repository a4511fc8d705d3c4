/* Stand-in for the IDE's Controls: helpers that make controls, layouts and listeners. */
package io.toro.coder.xtend.common.ui.control;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.xtext.xbase.lib.Procedures;

public final class Controls {
    private Controls() {
    }

    public static Composite newComposite(Composite parent, Procedures.Procedure1<Composite> init) {
        Composite composite = new Composite(parent, SWT.NONE);
        init.apply(composite);
        return composite;
    }

    public static GridLayout fillGridLayout(Composite composite, int columns) {
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        return layout;
    }

    public static Label newLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        return label;
    }

    public static ComboViewer newComboViewer(Composite parent, int style, Procedures.Procedure1<ComboViewer> init) {
        ComboViewer viewer = new ComboViewer(parent, style);
        init.apply(viewer);
        return viewer;
    }

    public static <T> ConfigurableLabelProvider<T> labelProvider(StructuredViewer viewer, Class<T> type, Procedures.Procedure1<ConfigurableLabelProvider<T>> init) {
        ConfigurableLabelProvider<T> provider = new ConfigurableLabelProvider<>(type);
        init.apply(provider);
        viewer.setLabelProvider(provider);
        return provider;
    }

    /** Grid data filling its cell horizontally, set on the control. */
    public static GridData fillHGridData(Control control) {
        GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
        control.setLayoutData(data);
        return data;
    }

    /** Grid data filling its cell both ways, set on the control. */
    public static GridData fillGridData(Control control) {
        GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
        control.setLayoutData(data);
        return data;
    }

    public static GridData hGrab(GridData data) {
        data.grabExcessHorizontalSpace = true;
        return data;
    }

    public static GridData grabBoth(GridData data) {
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        return data;
    }

    public static void onMouseUp(Control control, Procedures.Procedure1<MouseEvent> handler) {
        control.addMouseListener(MouseListener.mouseUpAdapter(handler::apply));
    }

    /** Calls handler when keyCode is pressed with exactly the modifier keys stateMask. */
    public static void onKeyPressed(Control control, int stateMask, int keyCode, Procedures.Procedure1<KeyEvent> handler) {
        control.addKeyListener(KeyListener.keyPressedAdapter(e -> {
            if (e.keyCode == keyCode && (e.stateMask & SWT.MODIFIER_MASK) == stateMask) {
                handler.apply(e);
            }
        }));
    }
}
