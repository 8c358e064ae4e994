/*
 * An OkHttp interceptor that copies a map of header names and values onto each outgoing request
 * before passing it down the chain. The map is read on every call, so headers added with addHeader
 * after the client is built apply to all later requests.
 */
package ru.cyvatix.core;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sets each of its headers on every request it passes on.
 */
public class HeadersInterceptor implements Interceptor {
    /**
     * Kept by reference, not copied, so later changes the caller makes to a map it passed in also
     * show up on later requests.
     */
    private final Map<String, String> headers;

    public HeadersInterceptor() {
        this(new HashMap<String, String>());
    }

    public HeadersInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces any value the request already has under that name, so the map wins
            // over headers set earlier in the chain.
            builder.header(header.getKey(), header.getValue());
        }
        return chain.proceed(builder.build());
    }
}
