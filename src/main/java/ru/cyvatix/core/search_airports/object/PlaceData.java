/*
 * Getter-only airport record. Example prints it as iata, name, city and country, all strings left
 * as given.
 */
package ru.cyvatix.core.search_airports.object;

/**
 * An airport as nearest_places.json gives it.
 */
public class PlaceData {
	private String iata;
	private String name;
	private String city;
	private String country;

	public String getIata() {
		return iata;
	}

	public String getName() {
		return name;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}
}
