/* Stand-in for the IDE's IntegrateInstance: an instance of the integration server, shown as a workspace project. */
package io.toro.coder.integrate.api;

public class IntegrateInstance {
    private final String name;
    private final String url;

    public IntegrateInstance(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    /** The instance's base URL, e.g. {@code http://localhost:8787/}. */
    public String getUrl() {
        return url;
    }
}
