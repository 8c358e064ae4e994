/*
 * ApiException subtype that only passes the search id and code up.
 */
package ru.cyvatix.core.http.exception;

public class NoResultsFoundException extends ApiException {
    public NoResultsFoundException(String searchId, int responseCode) {
        super(searchId, responseCode);
    }
}
