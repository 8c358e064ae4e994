/*
 * Callback for MarkerData requests that ignores both the response and any failure, so an enqueued
 * call runs with nothing done afterward.
 */
package ru.cyvatix.core.app_registration;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import ru.cyvatix.core.app_registration.object.MarkerData;

public class EmptyMarkerDataCallback implements Callback<MarkerData> {
    @Override
    public void onResponse(Response<MarkerData> response, Retrofit retrofit) {
    }

    @Override
    public void onFailure(Throwable t) {
    }
}
