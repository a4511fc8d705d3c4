/* Stand-in for the Gloop IDE's GloopInputOutputProvider: the input and output models of the open service. */
package io.toro.coder.gloop.ui.serviceviewer;

import io.toro.coder.gloop.core.model.GloopModelObservable;

public interface GloopInputOutputProvider {
    GloopModelObservable getInputModel();

    GloopModelObservable getOutputModel();
}
