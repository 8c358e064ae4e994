/*
 * One leg of a proposal. Every field is a string left as the answer gave it, with no setters;
 * Example's describe joins carrier and number, then departure-arrival, date and time.
 */
package ru.cyvatix.core.search.object;

public class Flight {
	private String departure;
	private String arrival;
	private String departureDate;
	private String departureTime;
	private String carrier;
	private String number;

	public String getDeparture() {
		return departure;
	}

	public String getArrival() {
		return arrival;
	}

	public String getDepartureDate() {
		return departureDate;
	}

	public String getDepartureTime() {
		return departureTime;
	}

	public String getCarrier() {
		return carrier;
	}

	public String getNumber() {
		return number;
	}
}
