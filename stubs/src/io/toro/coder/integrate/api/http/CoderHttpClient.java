/* Stand-in for the IDE's CoderHttpClient: one HTTP request to an instance, built fluently. */
package io.toro.coder.integrate.api.http;

import java.io.IOException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import com.fasterxml.jackson.databind.ObjectMapper;

public class CoderHttpClient {
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final CoderURIBuilder uri;
    private final HttpRequest.Builder request = HttpRequest.newBuilder();

    public CoderHttpClient(String baseUrl) {
        uri = new CoderURIBuilder(baseUrl);
    }

    public CoderHttpClient acceptJSON() {
        request.header("Accept", "application/json");
        return this;
    }

    public CoderHttpClient get() {
        request.GET();
        return this;
    }

    public CoderHttpClient url(Consumer<CoderURIBuilder> configure) {
        configure.accept(uri);
        return this;
    }

    public <T> CoderHttpResponse<T> execute(Class<T> type) throws IOException, InterruptedException {
        return toResponse(CLIENT.send(request.uri(uri.build()).build(), HttpResponse.BodyHandlers.ofString()), type);
    }

    public <T> CompletableFuture<CoderHttpResponse<T>> executeAsync(Class<T> type) {
        return CLIENT.sendAsync(request.uri(uri.build()).build(), HttpResponse.BodyHandlers.ofString()).thenApply(r -> {
            try {
                return toResponse(r, type);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static <T> CoderHttpResponse<T> toResponse(HttpResponse<String> response, Class<T> type) throws IOException {
        T content = type == String.class ? type.cast(response.body()) : MAPPER.readValue(response.body(), type);
        return new CoderHttpResponse<>(response.statusCode(), content);
    }
}
