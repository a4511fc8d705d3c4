/*
 * Stand-in for the IDE's help of navigator selections: asks the providers registered under
 * io.toro.coder.stubs.helpContextProviders for the help context of the Project Explorer's selection
 * when help is asked there (F1), and shows the first one given.
 */
package io.toro.coder.help.provider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

public class NavigatorHelpContexts implements IStartup {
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
    public void earlyStartup() {
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            window.getPartService().addPartListener(new IPartListener2() {
                @Override
                public void partOpened(IWorkbenchPartReference reference) {
                    hook(reference.getPart(false));
                }
            });
            for (IWorkbenchPartReference reference : window.getActivePage().getViewReferences()) {
                hook(reference.getPart(false));
            }
        });
    }

    private static void hook(IWorkbenchPart part) {
        if (part instanceof CommonNavigator) {
            CommonNavigator navigator = (CommonNavigator) part;
            navigator.getCommonViewer().getTree().addHelpListener(e -> {
                String id = getContextId(navigator.getCommonViewer().getStructuredSelection());
                if (id != null) {
                    PlatformUI.getWorkbench().getHelpSystem().displayHelp(id);
                }
            });
        }
    }
}
