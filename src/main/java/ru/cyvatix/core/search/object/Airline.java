/*
 * Getter-only holder of one airline name, kept by key in SearchData's airlines map.
 */
package ru.cyvatix.core.search.object;

public class Airline {
	private String name;

	public String getName() {
		return name;
	}
}
