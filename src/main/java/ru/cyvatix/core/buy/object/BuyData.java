/*
 * Getter-only holder: nothing here sets its three fields, so they stay null unless filled from a
 * parsed answer.
 */
package ru.cyvatix.core.buy.object;

/**
 * The buy API's answer: the booking url to open with its method, or an error.
 */
public class BuyData {
    private String url;
    private String method;
    private String error;

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getError() {
        return error;
    }
}
