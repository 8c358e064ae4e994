/*
 * Getter-only ticket data. terms may be null, which SearchDataValidator allows for, and that
 * validator changes the map in place.
 */
package ru.cyvatix.core.search.object;

import java.util.List;
import java.util.Map;

/**
 * A ticket: its flights, and the terms each gate sells it on, by gate id.
 */
public class Proposal {
	private List<Flight> flights;
	private Map<String, Terms> terms;

	public List<Flight> getFlights() {
		return flights;
	}

	public Map<String, Terms> getTerms() {
		return terms;
	}
}
