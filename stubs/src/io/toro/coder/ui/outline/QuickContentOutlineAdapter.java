/* Stand-in for the IDE's QuickContentOutlineAdapter: what an editor shows in the quick-outline popup. */
package io.toro.coder.ui.outline;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;

public interface QuickContentOutlineAdapter {
    void createContentOutline(Composite parent, ISelection selection, Runnable closeListener);

    String getInfoText(ISelection selection);
}
