/*
 * ApiException subtype that passes the search id and response code to its parent.
 */
package ru.cyvatix.core.http.exception;

public class ServerException extends ApiException {
    public ServerException(String searchId, int responseCode) {
        super(searchId, responseCode);
    }
}
