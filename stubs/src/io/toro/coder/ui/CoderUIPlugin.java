/* Stand-in for the IDE's CoderUIPlugin: images of the IDE by key (icons/<key>.png of this bundle). */
package io.toro.coder.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;

/**
 * getImage caches each key's descriptor in the shared JFace registry under ID/key.
 */
public final class CoderUIPlugin {
    public static final String ID = "io.toro.coder.stubs";

    private CoderUIPlugin() {
    }

    public static ImageDescriptor getImageDescriptor(String key) {
        return ResourceLocator.imageDescriptorFromBundle(ID, "icons/" + key + ".png").orElse(null);
    }

    public static Image getImage(String key) {
        ImageRegistry registry = JFaceResources.getImageRegistry();
        String id = ID + "/" + key;
        if (registry.getDescriptor(id) == null) {
            registry.put(id, getImageDescriptor(key));
        }
        return registry.get(id);
    }
}
