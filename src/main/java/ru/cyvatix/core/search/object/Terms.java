/*
 * Getter-only gate price: price and currency as offered, unifiedPrice as a whole number for
 * comparing across gates, and orderUrl, which is passed on to BuyParams.
 */
package ru.cyvatix.core.search.object;

/**
 * A gate's price for a proposal; the unified price is in the base currency of the search's rates,
 * and the order url id is what BuyParams takes.
 */
public class Terms {
	private double price;
	private String currency;
	private int unifiedPrice;
	private String orderUrl;

	public double getPrice() {
		return price;
	}

	public String getCurrency() {
		return currency;
	}

	public int getUnifiedPrice() {
		return unifiedPrice;
	}

	public String getOrderUrl() {
		return orderUrl;
	}
}
