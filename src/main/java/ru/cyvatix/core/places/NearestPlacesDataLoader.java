/*
 * Fetches the nearest places for one locale by supplying the call, the validity test and the
 * success and error callbacks that the base async loader declares, and passes each outcome on to a
 * listener.
 */
package ru.cyvatix.core.places;

import java.util.List;

import retrofit.Call;

import ru.cyvatix.core.http.api.BaseAsyncLoader;
import ru.cyvatix.core.search_airports.object.PlaceData;

public class NearestPlacesDataLoader extends BaseAsyncLoader<List<PlaceData>> {
	private final OnNearestPlacesListener listener;
	private final String locale;

	public NearestPlacesDataLoader(String locale, OnNearestPlacesListener listener) {
		this.listener = listener;
		this.locale = locale;
	}

	@Override
	public boolean isDataValid(List<PlaceData> data) {
		// A null or empty list counts as invalid data.
		return data != null && !data.isEmpty();
	}

	@Override
	public Call<List<PlaceData>> createCall() {
		return NearestPlacesApi.getNearestPlacesService().getNearestPlaces(locale);
	}

	@Override
	public void onSuccess(List<PlaceData> placesData) {
		listener.onSuccess(placesData);
	}

	@Override
	public void onError(int errorCode, int statusCode) {
		// Only the error code reaches the listener; the HTTP status code is dropped.
		listener.onError(errorCode);
	}
}
