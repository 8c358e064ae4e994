/*
 * Callback for a nearest-places lookup: the places found, or an error code.
 */
package ru.cyvatix.core.places;

import java.util.List;

import ru.cyvatix.core.search_airports.object.PlaceData;

public interface OnNearestPlacesListener {

	void onSuccess(List<PlaceData> places);

	void onError(int errorCode);
}
