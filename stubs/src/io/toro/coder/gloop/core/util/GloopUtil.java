/* Stand-in for the Gloop IDE's GloopUtil. */
package io.toro.coder.gloop.core.util;

import org.eclipse.core.resources.IFile;

public final class GloopUtil {
    private GloopUtil() {
    }

    public static boolean isGloopServiceFile(IFile file) {
        return "gloop".equals(file.getFileExtension());
    }
}
