/*
 * Answer to starting a search: its id and the currency rates, read with snake_case names by
 * SearchIdDataParser.
 */
package ru.cyvatix.core.search.object;

import java.util.Map;

public class SearchIdData {
	private String searchId;
	private Map<String, Double> currencyRates;

	public String getSearchId() {
		return searchId;
	}

	public Map<String, Double> getCurrencyRates() {
		return currencyRates;
	}
}
