/* Stand-in for the Gloop IDE's GloopServiceIOProvider: input and output models of a service observable. */
package io.toro.coder.gloop.ui.serviceviewer;

import io.toro.coder.gloop.core.model.AbstractGloopServiceObservable;
import io.toro.coder.gloop.core.model.GloopModelObservable;

public class GloopServiceIOProvider implements GloopInputOutputProvider {
    private AbstractGloopServiceObservable gloopService;

    public GloopServiceIOProvider(AbstractGloopServiceObservable gloopService) {
        this.gloopService = gloopService;
    }

    public void setGloopService(AbstractGloopServiceObservable gloopService) {
        this.gloopService = gloopService;
    }

    @Override
    public GloopModelObservable getInputModel() {
        return gloopService.getInputModel();
    }

    @Override
    public GloopModelObservable getOutputModel() {
        return gloopService.getOutputModel();
    }
}
