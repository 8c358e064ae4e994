/*
 * Builds a Retrofit client for the nearest-places endpoint, using Gson to parse JSON and a base
 * URL that a system property can override when set.
 */
package ru.cyvatix.core.places;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class NearestPlacesApi {
	public static final String PLACES_BASE_URL = "http://places.flights.example/";

	public static NearestPlacesService getNearestPlacesService() {
		Retrofit retrofit = new Retrofit.Builder()
				.addConverterFactory(GsonConverterFactory.create())
				.baseUrl(System.getProperty("cyvatix.places.url", PLACES_BASE_URL))
				.build();
		return retrofit.create(NearestPlacesService.class);
	}
}
