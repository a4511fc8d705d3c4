/* Stand-in for the IDE's store of instances: one per instance project of the workspace. */
package io.toro.coder.integrate.api;

import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.Path;

public class IntegrateInstanceStore {
    private final List<IntegrateInstance> instances;

    public IntegrateInstanceStore(List<IntegrateInstance> instances) {
        this.instances = instances;
    }

    public List<IntegrateInstance> getInstances() {
        return instances;
    }

    public Optional<IntegrateInstance> getInstanceByName(String name) {
        return instances.stream().filter(i -> i.getName().equals(name)).findFirst();
    }

    /** The instance whose project holds a workspace path such as {@code /instance/package/code}. */
    public Optional<IntegrateInstance> getInstanceByLocation(String location) {
        Path path = new Path(location);
        return path.segmentCount() == 0 ? Optional.empty() : getInstanceByName(path.segment(0));
    }
}
