/* Stand-in for the IDE's APIResponse: the instance's JSON answer with a result and a message. */
package io.toro.coder.integrate.api.http;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class APIResponse {
    private String result;
    private String message;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public IStatus toStatus() {
        return new Status("OK".equals(result) ? IStatus.OK : IStatus.ERROR, "io.toro.coder.stubs", message);
    }
}
