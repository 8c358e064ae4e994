/*
 * ApiException with no id or code, so both of its getters return null.
 */
package ru.cyvatix.core.http.exception;

public class ParseException extends ApiException {
}
