/*
 * Declares the nearest-places request: a GET of a fixed JSON path with the locale as a query
 * parameter, answered by a list of places.
 */
package ru.cyvatix.core.places;

import java.util.List;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

import ru.cyvatix.core.search_airports.object.PlaceData;

public interface NearestPlacesService {
	@GET("nearest_places.json")
	Call<List<PlaceData>> getNearestPlaces(@Query("locale") String locale);
}
