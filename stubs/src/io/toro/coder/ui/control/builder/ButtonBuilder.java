/* Stand-in for the IDE's ButtonBuilder. */
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Builds an SWT.PUSH button with its text already set.
 */
public class ButtonBuilder extends ControlBuilder<Button, ButtonBuilder> {
    private ButtonBuilder(Button button) {
        super(button);
    }

    public static ButtonBuilder newButton(Composite parent, String text) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        return new ButtonBuilder(button);
    }

    public ButtonBuilder selectionListener(SelectionListener listener) {
        control.addSelectionListener(listener);
        return this;
    }
}
