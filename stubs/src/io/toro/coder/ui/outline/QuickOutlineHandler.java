/*
 * Stand-in for the IDE's quick-outline command handler: opens a popup and hands it to the active
 * part's QuickContentOutlineAdapter, which fills it and closes it.
 */
package io.toro.coder.ui.outline;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class QuickOutlineHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) {
        IWorkbenchPart part = HandlerUtil.getActivePart(event);
        QuickContentOutlineAdapter adapter = part == null ? null : part.getAdapter(QuickContentOutlineAdapter.class);
        if (adapter == null) {
            return null;
        }
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        new PopupDialog(HandlerUtil.getActiveShell(event), PopupDialog.INFOPOPUPRESIZE_SHELLSTYLE, true, false, false, false, false, null,
                adapter.getInfoText(selection)) {
            @Override
            protected Control createDialogArea(Composite parent) {
                Composite area = (Composite) super.createDialogArea(parent);
                GridLayoutFactory.fillDefaults().applyTo(area);
                adapter.createContentOutline(area, selection, this::close);
                return area;
            }

            @Override
            protected Point getDefaultSize() {
                return new Point(400, 300);
            }
        }.open();
        return null;
    }
}
