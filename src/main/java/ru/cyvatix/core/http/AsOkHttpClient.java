/*
 * Wraps one OkHttp request in a blocking client. Builder collects the URL, method, headers,
 * timeouts and interceptors, and build() gives the request its own OkHttpClient. sendRequest runs
 * the call synchronously and stores the response for the getters. Call sendRequest before any
 * response getter, and call close afterwards to release the body.
 */
package ru.cyvatix.core.http;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.http.exception.ConnectionException;

public class AsOkHttpClient {
    public static final MediaType JSON = MediaType.parse("application/json");
    public static final MediaType WWW_FORM = MediaType.parse("application/x-www-form-urlencoded");

    private Request request;
    /**
     * Null until sendRequest has executed the call; the response getters dereference it, so
     * calling them earlier throws NullPointerException.
     */
    private Response response;
    private OkHttpClient httpClient;

    private AsOkHttpClient(Request request) {
        this.request = request;
        this.httpClient = new OkHttpClient();
    }

    private OkHttpClient getHttpClient() {
        return httpClient;
    }

    public void sendRequest() throws ApiException, ConnectionException {
        if (request.url() == null) {
            throw new RuntimeException("URL should be set before sendRequest()");
        }

        try {
            // execute blocks the calling thread; any IOException, such as a timeout or refused
            // connection, becomes ConnectionException.
            response = httpClient.newCall(request).execute();
        } catch (IOException e) {
            throw new ConnectionException();
        }

        // The response is stored before the status check, so after an ApiException the status and
        // body can still be read and close still releases them.
        checkStatus();
    }

    public void close() {
        if (response != null) {
            try {
                // An IOException during close is swallowed, so cleanup does not propagate it.
                response.body().close();
            } catch (IOException e) {
            }
        }
    }

    public InputStream getResponseBodyInputStream() throws IOException {
        return response.body().byteStream();
    }

    public String getResponseBodyString() throws ConnectionException {
        try {
            // string() reads the whole body into memory; an OkHttp body can be consumed only once,
            // so this and the stream getters exclude each other.
            return response.body().string();
        } catch (IOException e) {
            throw new ConnectionException();
        }
    }

    private void checkStatus() throws ApiException, ConnectionException {
        // Any status of 400 or more, e.g. 404 or 500, raises ApiException; 2xx and 3xx pass.
        if (response.code() >= HttpURLConnection.HTTP_BAD_REQUEST) {
            throw new ApiException();
        }
    }

    public int getStatusCode() throws ConnectionException {
        return response.code();
    }

    public String getHeader(String headerKey) {
        return request.header(headerKey);
    }


    public InputStream getResponseStream() throws IOException {
        return response.body().byteStream();
    }

    public static class Builder {

        /**
         * Timeout presets in milliseconds: 10000, 20000, 45000 and 30000; the last is the
         * Builder's default for both timeouts.
         */
        public static final int TINY_TIMEOUT = 10 * 1000;
        public static final int SHORT_TIMEOUT = 20 * 1000;
        public static final int EXTENDED_TIMEOUT = 45 * 1000;
        public static final int STANDARD_TIMEOUT = 30 * 1000;

        private Request.Builder requestBuilder;

        private long connectTimeoutMs;
        private long readTimeoutMs;

        private List<Interceptor> interceptors;

        public Builder() {
            this.requestBuilder = new Request.Builder();
            this.connectTimeoutMs = STANDARD_TIMEOUT;
            this.readTimeoutMs = STANDARD_TIMEOUT;
            this.interceptors = new ArrayList<>();
        }

        public Builder url(String url) {
            requestBuilder.url(url);
            return this;
        }

        public Builder post(String body, MediaType mediaType) {
            // post, put and get each set the request method; whichever is called last before build
            // wins.
            requestBuilder.post(RequestBody.create(mediaType, body));
            return this;
        }

        public Builder put(String body, MediaType mediaType) {
            requestBuilder.put(RequestBody.create(mediaType, body));
            return this;
        }

        public Builder get() {
            requestBuilder.get();
            return this;
        }

        public Builder connectTimeout(long connectTimeoutInMs) {
            this.connectTimeoutMs = connectTimeoutInMs;
            return this;
        }

        public Builder readTimeout(long readTimeoutInMs) {
            this.readTimeoutMs = readTimeoutInMs;
            return this;
        }

        public Builder addHeader(String key, String value) {
            // addHeader keeps earlier values, so the same key given twice yields two header lines.
            requestBuilder.addHeader(key, value);
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public AsOkHttpClient build() {
            AsOkHttpClient client = new AsOkHttpClient(requestBuilder.build());
            client.getHttpClient().setReadTimeout(readTimeoutMs, TimeUnit.MILLISECONDS);
            client.getHttpClient().setConnectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS);
            // Added as network interceptors, so each runs per network exchange, including
            // redirects.
            client.getHttpClient().networkInterceptors().addAll(interceptors);
            return client;
        }

    }

}
