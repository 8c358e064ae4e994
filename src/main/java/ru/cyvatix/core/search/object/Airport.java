/*
 * Getter-only holder of an airport's name and city, kept by key in SearchData's airports map.
 */
package ru.cyvatix.core.search.object;

public class Airport {
	private String name;
	private String city;

	public String getName() {
		return name;
	}

	public String getCity() {
		return city;
	}
}
