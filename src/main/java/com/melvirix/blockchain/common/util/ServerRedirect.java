package com.melvirix.blockchain.common.util;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one setting that points every HTTP client of the app at one server: the JVM system property
 * {@code fuzew.server} (for example {@code http://127.0.0.1:8080}). When it is set, each request goes to that
 * address with its path and query kept, and the host it named travels in the Host header. When it is unset,
 * the hosts the code names stand.
 */
public class ServerRedirect implements Interceptor {
    public static final String PROPERTY = "fuzew.server";

    private final HttpUrl server;

    private ServerRedirect(HttpUrl server) {
        this.server = server;
    }

    /** Adds the redirect to a client builder when the setting is set. */
    public static OkHttpClient.Builder apply(OkHttpClient.Builder builder) {
        String value = System.getProperty(PROPERTY);
        HttpUrl server = value == null || value.isEmpty() ? null : HttpUrl.parse(value);
        if (server != null) {
            builder.addInterceptor(new ServerRedirect(server));
        }
        return builder;
    }

    public static OkHttpClient client() {
        return apply(new OkHttpClient.Builder()).build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String host = url.port() == HttpUrl.defaultPort(url.scheme()) ? url.host() : url.host() + ":" + url.port();
        HttpUrl moved = url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
        return chain.proceed(request.newBuilder().url(moved).header("Host", host).build());
    }
}
