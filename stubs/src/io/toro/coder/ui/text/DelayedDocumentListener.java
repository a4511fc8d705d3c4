/* Stand-in for the IDE's DelayedDocumentListener: hands a burst of document changes on once, after a delay. */
package io.toro.coder.ui.text;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.widgets.Display;

public class DelayedDocumentListener implements IDocumentListener {
    private final int delay;
    private final IDocumentListener listener;
    private DocumentEvent lastEvent;
    private final Runnable fire = this::fire;

    public DelayedDocumentListener(int delay, IDocumentListener listener) {
        this.delay = delay;
        this.listener = listener;
    }

    @Override
    public void documentAboutToBeChanged(DocumentEvent event) {
        listener.documentAboutToBeChanged(event);
    }

    @Override
    public void documentChanged(DocumentEvent event) {
        lastEvent = event;
        Display display = Display.getCurrent();
        display.timerExec(-1, fire);
        display.timerExec(delay, fire);
    }

    private void fire() {
        listener.documentChanged(lastEvent);
    }
}
