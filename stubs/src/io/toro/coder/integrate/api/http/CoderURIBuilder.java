/* Stand-in for the IDE's CoderURIBuilder: builds a URL of the instance's API. */
package io.toro.coder.integrate.api.http;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

public class CoderURIBuilder {
    private final StringBuilder path;
    private final StringJoiner query = new StringJoiner("&");

    public CoderURIBuilder(String baseUrl) {
        path = new StringBuilder(baseUrl);
    }

    /** Prefixes the path of the instance's coder API. */
    public CoderURIBuilder withCoderApi() {
        return paths("api", "coder");
    }

    /** Each argument is one or more path segments ("a/b" stays two segments). */
    public CoderURIBuilder paths(String... paths) {
        for (String p : paths) {
            for (String segment : p.split("/")) {
                if (!segment.isEmpty()) {
                    path.append(path.charAt(path.length() - 1) == '/' ? "" : "/").append(encode(segment).replace("+", "%20"));
                }
            }
        }
        return this;
    }

    public CoderURIBuilder param(String name, Object value) {
        if (value != null) {
            query.add(encode(name) + "=" + encode(value.toString()));
        }
        return this;
    }

    public URI build() {
        return URI.create(query.length() == 0 ? path.toString() : path + "?" + query);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
