package ru.cyvatix.core.http;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.http.exception.ConnectionException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AsOkHttpClientTest {

    @Test
    public void requestGetsItsAnswer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"ok\":true}"));
        server.start();
        AsOkHttpClient client = new AsOkHttpClient.Builder()
                .url(server.url("/items").toString())
                .post("{\"a\":1}", AsOkHttpClient.JSON)
                .addHeader("X-App", "demo")
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(chain.request().newBuilder().header("X-Intercepted", "yes").build());
                    }
                })
                .readTimeout(AsOkHttpClient.Builder.TINY_TIMEOUT)
                .build();
        client.sendRequest();

        assertEquals(200, client.getStatusCode());
        assertEquals("{\"ok\":true}", client.getResponseBodyString());
        assertEquals("demo", client.getHeader("X-App"));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /items HTTP/1.1", request.getRequestLine());
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
        assertEquals("yes", request.getHeader("X-Intercepted"));
        server.shutdown();
    }

    /**
     * A status of 400 or above throws ApiException and keeps its code, and close() gives the
     * connection back for the next request; no server throws ConnectionException.
     */
    @Test
    public void failuresThrowTheirExceptions() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(400).setBody("bad request"));
        server.enqueue(new MockResponse().setBody("ok"));
        server.start();
        AsOkHttpClient client = new AsOkHttpClient.Builder().url(server.url("/").toString()).get().build();
        try {
            client.sendRequest();
            fail();
        } catch (ApiException e) {
            assertEquals(400, client.getStatusCode());
            client.close();
        }
        new AsOkHttpClient.Builder().url(server.url("/").toString()).get().build().sendRequest();
        assertEquals(0, server.takeRequest().getSequenceNumber());
        assertEquals(1, server.takeRequest().getSequenceNumber());
        server.shutdown();

        try {
            new AsOkHttpClient.Builder().url(server.url("/").toString()).get().build().sendRequest();
            fail();
        } catch (ConnectionException expected) {
        }
    }
}
