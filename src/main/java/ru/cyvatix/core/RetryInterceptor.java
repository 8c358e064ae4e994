/*
 * Retries a request through the OkHttp chain when it throws IOException, pausing retriesTimeoutMs
 * between tries, and rethrows the last failure once retriesCount retries are spent. With the
 * defaults a request is tried up to three times, about one second apart.
 */
package ru.cyvatix.core;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Tries a request again, after a pause, when it fails with an IOException; throws the last failure
 * once the retries are used up.
 */
public class RetryInterceptor implements Interceptor {
    private static final int DEFAULT_RETRIES_COUNT = 2;
    private static final int DEFAULT_RETRIES_TIMEOUT = 1000;

    private final int retriesCount;
    private final int retriesTimeoutMs;

    public RetryInterceptor() {
        this(DEFAULT_RETRIES_COUNT, DEFAULT_RETRIES_TIMEOUT);
    }

    public RetryInterceptor(int retriesCount, int retriesTimeoutMs) {
        this.retriesCount = retriesCount;
        this.retriesTimeoutMs = retriesTimeoutMs;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // retry counts the failures so far: with retriesCount 2, tries 0, 1 and 2 run and the
        // third failure is rethrown, so there are retriesCount + 1 attempts in all.
        for (int retry = 0; ; retry++) {
            try {
                return chain.proceed(chain.request());
            } catch (IOException e) {
                if (retry >= retriesCount) {
                    throw e;
                }
            }
            try {
                Thread.sleep(retriesTimeoutMs);
            } catch (InterruptedException e) {
                // An interrupted pause stops retrying and surfaces as InterruptedIOException,
                // which is an IOException and so fits the interceptor's throws clause.
                throw new InterruptedIOException();
            }
        }
    }
}
