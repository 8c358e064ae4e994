/*
 * Same shape as ServerException: an ApiException subtype carrying a search id and code.
 */
package ru.cyvatix.core.http.exception;

public class WrongSignatureException extends ApiException {
    public WrongSignatureException(String searchId, int responseCode) {
        super(searchId, responseCode);
    }
}
