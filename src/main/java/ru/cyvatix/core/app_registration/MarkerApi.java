/*
 * Builds a Retrofit MarkerService on a fresh OkHttpClient that adds a JSON Content-Type header and
 * a retry interceptor to every call. The base URL comes from the cyvatix.marker.url system
 * property when it is set, else from the constant below.
 */
package ru.cyvatix.core.app_registration;

import com.squareup.okhttp.OkHttpClient;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

import ru.cyvatix.core.HeadersInterceptor;
import ru.cyvatix.core.RetryInterceptor;

public class MarkerApi {

    public static final String MARKER_API_BASE_URL = "https://marker-api.example";
    private static final int RETRIES_COUNT = 3;
    private static final int RETRIES_TIMEOUT = 500;
    private static final String CONTENT_TYPE_KEY = "Content-Type";
    private static final String CONTENT_TYPE_VALUE = "application/json";

    public static MarkerService getService() {
        OkHttpClient httpClient = new OkHttpClient();
        HeadersInterceptor headersInterceptor = new HeadersInterceptor();
        headersInterceptor.addHeader(CONTENT_TYPE_KEY, CONTENT_TYPE_VALUE);
        // Retry is added to the list before the headers interceptor, so in OkHttp's application
        // chain it runs first and wraps the header step.
        RetryInterceptor retryInterceptor = new RetryInterceptor(RETRIES_COUNT, RETRIES_TIMEOUT);
        httpClient.interceptors().add(retryInterceptor);
        httpClient.interceptors().add(headersInterceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(System.getProperty("cyvatix.marker.url", MARKER_API_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(MarkerService.class);
    }

}
