/* Stand-in for the IDE's CoderHttpResponse: status and the body read as the requested type. */
package io.toro.coder.integrate.api.http;

public class CoderHttpResponse<T> {
    private final int status;
    private final T content;

    public CoderHttpResponse(int status, T content) {
        this.status = status;
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public T getContent() {
        return content;
    }
}
