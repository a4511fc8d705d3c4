/*
 * Stand-in for the IDE's help of navigator selections: when help is asked in the Project Explorer (F1,
 * the Dynamic Help command), asks the providers registered under io.toro.coder.stubs.helpContextProviders
 * for the help context of its selection and shows the first one given (in the status line too: the IDE
 * assembled here has no help UI).
 */
package io.toro.coder.help.provider;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class NavigatorHelpContexts extends AbstractHandler {
    public static final String EXTENSION_POINT = "io.toro.coder.stubs.helpContextProviders";

    /** The first context id a registered provider gives for the selection's first element, or null. */
    public static String getContextId(IStructuredSelection selection) {
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
            try {
                String id = ((StructuredSelectionContextProvider) element.createExecutableExtension("class")).getContextId(selection.getFirstElement(), selection);
                if (id != null) {
                    return id;
                }
            } catch (CoreException e) {
                Platform.getLog(NavigatorHelpContexts.class).log(e.getStatus());
            }
        }
        return null;
    }

    @Override
    public Object execute(ExecutionEvent event) {
        IWorkbenchPart part = HandlerUtil.getActivePart(event);
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        String id = selection instanceof IStructuredSelection ? getContextId((IStructuredSelection) selection) : null;
        if (id != null && part instanceof IViewPart) {
            ((IViewPart) part).getViewSite().getActionBars().getStatusLineManager().setMessage("Help context: " + id);
            PlatformUI.getWorkbench().getHelpSystem().displayHelp(id);
        }
        return null;
    }
}
