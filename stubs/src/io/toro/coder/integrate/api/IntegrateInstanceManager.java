/*
 * Stand-in for the IDE's IntegrateInstanceManager (a workbench service). The instance is configured by
 * the system properties io.toro.coder.instance.name and io.toro.coder.instance.url (the instance
 * stand-in server); its workspace project, located at the server's packages folder
 * (io.toro.coder.instance.packages), is created on first use, with a package "examples" and its code
 * folder when it has no package yet.
 */
package io.toro.coder.integrate.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

import io.toro.coder.filesystem.resources.CoderResourceUtil;

public class IntegrateInstanceManager {
    private static final String SAMPLE_PACKAGE = "examples";
    private final IntegrateInstanceStore store;

    public IntegrateInstanceManager() {
        List<IntegrateInstance> instances = new ArrayList<>();
        String name = System.getProperty("io.toro.coder.instance.name");
        String url = System.getProperty("io.toro.coder.instance.url");
        if (name != null && url != null) {
            instances.add(new IntegrateInstance(name, url.endsWith("/") ? url : url + "/"));
            createProject(name, System.getProperty("io.toro.coder.instance.packages"));
        }
        store = new IntegrateInstanceStore(instances);
    }

    public IntegrateInstanceStore getIntegrateInstanceStore() {
        return store;
    }

    private static void createProject(String name, String packagesFolder) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject project = workspace.getRoot().getProject(name);
        try {
            if (!project.exists()) {
                IProjectDescription description = workspace.newProjectDescription(name);
                if (packagesFolder != null) {
                    description.setLocation(new Path(packagesFolder));
                }
                project.create(description, null);
            }
            if (!project.isOpen()) {
                project.open(null);
            }
            project.refreshLocal(IResource.DEPTH_INFINITE, null);
            if (Arrays.stream(project.members()).noneMatch(m -> m instanceof IFolder)) {
                project.getFolder(SAMPLE_PACKAGE).create(true, true, null);
                project.getFolder(SAMPLE_PACKAGE).getFolder(CoderResourceUtil.CODE_FOLDER).create(true, true, null);
            }
        } catch (CoreException e) {
            throw new IllegalStateException("Cannot create the project of instance " + name, e);
        }
    }
}
