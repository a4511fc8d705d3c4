/* Stand-in for the IDE's SourceViewerFactory: source viewers with their basic actions. */
package io.toro.coder.ui.control;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Builds a viewer with an empty Document and the text font, and wires the Copy and Select All menu
 * items and the MOD1+A, Z and Y keys straight to doOperation.
 */
public final class SourceViewerFactory {
    private SourceViewerFactory() {
    }

    public static SourceViewer makeJSONSourceViewer(Composite parent, boolean readOnly, int style) {
        SourceViewer viewer = new SourceViewer(parent, null, style);
        viewer.setDocument(new Document());
        viewer.setEditable(!readOnly);
        viewer.getTextWidget().setFont(JFaceResources.getTextFont());
        return viewer;
    }

    /** Copy and Select All in the viewer's context menu and keys. */
    public static void addBasicReadOnlySourceViewerActions(SourceViewer viewer) {
        MenuManager menu = new MenuManager();
        menu.add(operation(viewer, "Copy", ITextOperationTarget.COPY));
        menu.add(operation(viewer, "Select All", ITextOperationTarget.SELECT_ALL));
        viewer.getTextWidget().setMenu(menu.createContextMenu(viewer.getTextWidget()));
        viewer.getTextWidget().addKeyListener(org.eclipse.swt.events.KeyListener.keyPressedAdapter(e -> {
            if ((e.stateMask & SWT.MOD1) != 0 && e.keyCode == 'a') {
                viewer.doOperation(ITextOperationTarget.SELECT_ALL);
            }
        }));
    }

    /** Undo (MOD1+Z) and redo (MOD1+Y) of the viewer's own text changes, through its configured undo manager. */
    public static void supportUndo(SourceViewer viewer) {
        viewer.getTextWidget().addKeyListener(org.eclipse.swt.events.KeyListener.keyPressedAdapter(e -> {
            if ((e.stateMask & SWT.MOD1) != 0 && e.keyCode == 'z') {
                viewer.doOperation(ITextOperationTarget.UNDO);
            } else if ((e.stateMask & SWT.MOD1) != 0 && e.keyCode == 'y') {
                viewer.doOperation(ITextOperationTarget.REDO);
            }
        }));
    }

    private static Action operation(SourceViewer viewer, String text, int operation) {
        return new Action(text) {
            @Override
            public void run() {
                viewer.doOperation(operation);
            }
        };
    }
}
