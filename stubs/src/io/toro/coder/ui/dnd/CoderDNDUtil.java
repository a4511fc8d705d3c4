/* Stand-in for the IDE's CoderDNDUtil. */
package io.toro.coder.ui.dnd;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;

public final class CoderDNDUtil {
    private CoderDNDUtil() {
    }

    public static boolean isLocalTransfer(TransferData type) {
        return LocalSelectionTransfer.getTransfer().isSupportedType(type);
    }

    public static boolean isDropCopy(int detail) {
        return (detail & DND.DROP_COPY) != 0;
    }
}
