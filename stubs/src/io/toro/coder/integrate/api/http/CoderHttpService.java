/* Stand-in for the IDE's CoderHttpService (a workbench service): HTTP requests to an instance. */
package io.toro.coder.integrate.api.http;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceManager;

public class CoderHttpService {
    private final IntegrateInstanceManager instanceManager;

    public CoderHttpService(IntegrateInstanceManager instanceManager) {
        this.instanceManager = instanceManager;
    }

    public CoderHttpClient from(IntegrateInstance instance) {
        return new CoderHttpClient(instance.getUrl());
    }

    public CoderHttpClient from(String instanceName) {
        return from(instanceManager.getIntegrateInstanceStore().getInstanceByName(instanceName)
                .orElseThrow(() -> new IllegalArgumentException("No instance " + instanceName)));
    }
}
