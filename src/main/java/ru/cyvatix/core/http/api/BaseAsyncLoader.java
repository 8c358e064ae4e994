/*
 * Template for one asynchronous Retrofit load: load() gets the call from createCall, enqueues it
 * and routes the result to onSuccess or onError, with isDataValid as a subclass hook. The call is
 * kept so cancel can stop it; each load replaces it.
 */
package ru.cyvatix.core.http.api;

import java.net.HttpURLConnection;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class BaseAsyncLoader<T> {

    public static final int RESPONSE_CODE_UNKNOWN = -1;

    private Call<T> call;

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    protected boolean isResponseCodeInvalid(int responseCode) {
        // Only codes up to 200 pass; a 201 or 204 counts as invalid.
        return responseCode > HttpURLConnection.HTTP_OK;
    }

    public void load() {
        call = createCall();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Response<T> response, Retrofit retrofit) {
                // Checked in order: a bad status gives 34, then a null or rejected body gives 44;
                // transport failures give 35 with RESPONSE_CODE_UNKNOWN.
                if (isResponseCodeInvalid(response.code())) {
                    onError(34, response.code());
                } else if (response.body() == null || !isDataValid(response.body())) {
                    onError(44, response.code());
                } else {
                    onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                onError(35, RESPONSE_CODE_UNKNOWN);
            }
        });
    }

    public abstract Call<T> createCall();

    public abstract void onSuccess(T data);

    public abstract void onError(int loaderResponseCode, int apiResponseCode);

    public abstract boolean isDataValid(T data);
}
