/*
 * Assembles the Retrofit search service: an OkHttp client with device-info and content headers,
 * retries, optional logging and timeouts derived from the search duration, plus a Gson converter
 * chosen by the kind of response expected. Each getService call builds a new client and takes a
 * fresh snapshot of the headers.
 */
package ru.cyvatix.core.search;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.Converter;
import retrofit.Retrofit;

import ru.cyvatix.core.HeadersInterceptor;
import ru.cyvatix.core.RetryInterceptor;
import ru.cyvatix.core.http.HttpUtils;
import ru.cyvatix.core.search.search_data.SearchDataGsonConverterFactory;
import ru.cyvatix.core.search.search_id_data.SearchIdDataGsonConverterFactory;

public class SearchApi {
	public static final String UNIVERSAL_SEARCH_ENDPOINT_BASE_URL = "https://search.flights.example";
	public static final int DEFAULT_SEARCH_CACHE_TIME = 15;
	public static final int TYPE_SEARCH_ID = 1;
	public static final int TYPE_SEARCH_DATA = 2;
	public static final int DEFAULT_SEARCH_DURATION_SEC = 30;

	public static SearchService getService(Context context, int dataType) {
		return getService(context, dataType, null);
	}

	public static SearchService getService(Context context, int dataType, Interceptor logInterceptor) {
		OkHttpClient client = new OkHttpClient();
		// Application interceptors run in the order added, so the headers interceptor comes first
		// in the chain, ahead of the retry interceptor and any log interceptor.
		client.interceptors().add(new HeadersInterceptor(buildHeaders(context)));
		client.interceptors().add(new RetryInterceptor());
		if (logInterceptor != null) {
			client.interceptors().add(logInterceptor);
		}
		// Read timeout is 30 + 15 = 45 seconds and connect timeout is 30 - 10 = 20 seconds.
		client.setReadTimeout(DEFAULT_SEARCH_DURATION_SEC + 15, TimeUnit.SECONDS);
		client.setConnectTimeout(DEFAULT_SEARCH_DURATION_SEC - 10, TimeUnit.SECONDS);
		Converter.Factory gsonFactory = createConverterFactory(dataType);
		final Retrofit retrofit = new Retrofit.Builder()
				.client(client)
				.baseUrl(System.getProperty("cyvatix.search.url", UNIVERSAL_SEARCH_ENDPOINT_BASE_URL))
				.addConverterFactory(gsonFactory)
				.build();
		return retrofit.create(SearchService.class);
	}

	private static Converter.Factory createConverterFactory(int dataType) {
		Converter.Factory gsonFactory;
		// Any type other than TYPE_SEARCH_ID gets the search-data factory; both Gson instances
		// skip fields lacking the Expose annotation.
		if (dataType == TYPE_SEARCH_ID) {
			gsonFactory = SearchIdDataGsonConverterFactory.create(
					new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create());
		} else {
			gsonFactory = SearchDataGsonConverterFactory.create(
					new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create());
		}
		return gsonFactory;
	}

	/**
	 * The headers are computed once per service, so a token, device id or network change made
	 * afterwards shows up only in a service built later.
	 */
	private static Map<String, String> buildHeaders(Context context) {
		Map<String, String> headers = new HashMap<>();
		headers.put(DeviceInfoHeaderBuilder.HEADER_DEVICE_INFO,
				DeviceInfoHeaderBuilder.getDeviceInfo(context, DeviceInfoHeaderBuilder.SOURCE.SEARCH));
		headers.put("Accept", HttpUtils.getAcceptHeaderValue(context.getApplicationContext()));
		headers.put("Content-Type", "application/json");
		return headers;
	}
}
