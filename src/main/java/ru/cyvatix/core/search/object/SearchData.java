/*
 * Holds search results and merges parts into one. The caller makes an empty target with
 * initEmptyCollections, then feeds each part to mergeSearchData; without that call the first
 * non-null collection of a part throws. Status, currencies and completion time are never merged,
 * so the caller sets currencies and time itself.
 */
package ru.cyvatix.core.search.object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One part of the search results, or the results merged from several parts. A field a part lacks
 * stays null.
 */
public class SearchData {
	private String searchId;
	private String status;
	private List<Proposal> proposals;
	private Map<String, Airline> airlines;
	private Map<String, Airport> airports;
	private Map<String, Gate> gatesInfo;
	private Map<String, Double> currencies;
	private long searchCompletionTime;

	public void initEmptyCollections() {
		proposals = new ArrayList<>();
		airlines = new HashMap<>();
		airports = new HashMap<>();
		gatesInfo = new HashMap<>();
	}

	public void mergeSearchData(SearchData part) {
		if (part.searchId != null) {
			searchId = part.searchId;
		}
		if (part.proposals != null) {
			// Proposals are appended, so the same proposal in two parts appears twice, while in
			// the maps below a later part overwrites an equal key.
			proposals.addAll(part.proposals);
		}
		if (part.airlines != null) {
			airlines.putAll(part.airlines);
		}
		if (part.airports != null) {
			airports.putAll(part.airports);
		}
		if (part.gatesInfo != null) {
			gatesInfo.putAll(part.gatesInfo);
		}
	}

	/**
	 * Copies the gates, airlines and airports of the main results, so that magic-fare proposals can
	 * be shown and bought.
	 */
	public void mergeMagicFareWithGatesCopy(SearchData main) {
		// No null checks, unlike mergeSearchData: both objects need their collections set, or
		// putAll throws NullPointerException.
		gatesInfo.putAll(main.gatesInfo);
		airlines.putAll(main.airlines);
		airports.putAll(main.airports);
	}

	public String getSearchId() {
		return searchId;
	}

	public String getStatus() {
		return status;
	}

	public List<Proposal> getProposals() {
		return proposals;
	}

	public Map<String, Airline> getAirlines() {
		return airlines;
	}

	public Map<String, Airport> getAirports() {
		return airports;
	}

	public Map<String, Gate> getGatesInfo() {
		return gatesInfo;
	}

	public Map<String, Double> getCurrencies() {
		return currencies;
	}

	public void setCurrencies(Map<String, Double> currencies) {
		this.currencies = currencies;
	}

	public long getSearchCompletionTime() {
		return searchCompletionTime;
	}

	public void setSearchCompletionTime(long searchCompletionTime) {
		this.searchCompletionTime = searchCompletionTime;
	}
}
