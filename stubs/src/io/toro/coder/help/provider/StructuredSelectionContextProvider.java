/*
 * Stand-in for the IDE's StructuredSelectionContextProvider: gives the help context of a selected
 * element (registered under the extension point io.toro.coder.stubs.helpContextProviders).
 */
package io.toro.coder.help.provider;

import org.eclipse.jface.viewers.IStructuredSelection;

public interface StructuredSelectionContextProvider {
    /** The help context id for node, or null for none. */
    String getContextId(Object node, IStructuredSelection selection);
}
