/*
 * Checked exception for transport failures; the one-argument form keeps the underlying cause
 * reachable through getCause.
 */
package ru.cyvatix.core.http.exception;

/**
 * The server could not be reached or its answer could not be read.
 */
public class ConnectionException extends Exception {
    public ConnectionException() {
    }

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
