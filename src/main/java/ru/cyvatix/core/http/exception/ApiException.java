/*
 * Base of the API failure types. The two-argument form records the search id and status code and
 * uses "HTTP <code>" as the message, while the empty form leaves all three null.
 */
package ru.cyvatix.core.http.exception;

/**
 * An answer the API refused. The search id and response code are null when not given.
 */
public class ApiException extends Exception {
    private String searchId;
    /**
     * Boxed so that a missing code reads as null rather than 0.
     */
    private Integer responseCode;

    public ApiException() {
    }

    public ApiException(String searchId, int responseCode) {
        super("HTTP " + responseCode);
        this.searchId = searchId;
        this.responseCode = responseCode;
    }

    public String getSearchId() {
        return searchId;
    }

    public Integer getResponseCode() {
        return responseCode;
    }
}
