/* Stand-in for the Gloop runtime's GloopException (the server's runtime library is not available). */
package io.toro.gloop.exception;

public class GloopException extends Exception {
    public GloopException(String message, Throwable cause) {
        super(message, cause);
    }
}
