/*
 * Stand-in for the IDE's CoderResourceUtil. An instance is a workspace project; a package is a
 * top-level folder of it with a "code" folder; a namespace is the path under "code" with dots.
 */
package io.toro.coder.filesystem.resources;

import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class CoderResourceUtil {
    public static final String CODE_FOLDER = "code";
    public static final String CORE_PACKAGE = "core";

    private CoderResourceUtil() {
    }

    public static String getInstanceName(String location) {
        return new Path(location).segment(0);
    }

    public static String getIntegratePackageName(String location) {
        return getIntegratePackageName(new Path(location));
    }

    public static String getIntegratePackageName(IPath path) {
        return path.segment(1);
    }

    /** {@code /instance/package/code/a/b/Find.gloop} has the namespace {@code a.b.Find}. */
    public static String getNamespace(IFile file) {
        return file.getFullPath().removeFirstSegments(3).removeFileExtension().toString().replace('/', '.');
    }

    public static boolean isIntegratePackage(IFolder folder) {
        return folder.getFullPath().segmentCount() == 2 && folder.getFolder(CODE_FOLDER).exists();
    }

    public static boolean isIntegrateCorePackage(IFolder folder) {
        return isIntegratePackage(folder) && CORE_PACKAGE.equals(folder.getName());
    }

    public static boolean isCodeFolder(IFolder folder) {
        return folder.getFullPath().segmentCount() == 3 && CODE_FOLDER.equals(folder.getName()) && isIntegratePackage((IFolder) folder.getParent());
    }

    /** A folder below a package's code folder. */
    public static boolean isCodePackageFolder(IFolder folder) {
        IPath path = folder.getFullPath();
        return path.segmentCount() > 3 && isCodeFolder(ResourcesPlugin.getWorkspace().getRoot().getFolder(path.uptoSegment(3)));
    }

    public static Optional<IFile> findFile(IPath path) {
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
        return file.exists() ? Optional.of(file) : Optional.empty();
    }
}
