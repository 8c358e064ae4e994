/*
 * Builds a Retrofit BuyService whose requests carry an Accept header and a device-info header,
 * both computed once from the Context each time getService runs. Every call makes a new
 * OkHttpClient, and the base URL can be replaced through the cyvatix.buy.url system property.
 */
package ru.cyvatix.core.buy;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

import ru.cyvatix.core.HeadersInterceptor;
import ru.cyvatix.core.http.HttpUtils;
import ru.cyvatix.core.search.DeviceInfoHeaderBuilder;

public class BuyApi {

    public static BuyService getService(Context context) {
        OkHttpClient httpClient = new OkHttpClient();
        HeadersInterceptor headersInterceptor = new HeadersInterceptor();
        String acceptHeader = HttpUtils.getAcceptHeaderValue(context);
        headersInterceptor.addHeader("Accept", acceptHeader);

        String deviceInfoHeader = DeviceInfoHeaderBuilder.getDeviceInfo(context, DeviceInfoHeaderBuilder.SOURCE.CLICK);
        headersInterceptor.addHeader(DeviceInfoHeaderBuilder.HEADER_DEVICE_INFO, deviceInfoHeader);
        // As a network interceptor it applies the headers to each request sent on the wire,
        // including redirect follow-ups.
        httpClient.networkInterceptors().add(headersInterceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(System.getProperty("cyvatix.buy.url", "https://buy-api.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(BuyService.class);
    }
}
