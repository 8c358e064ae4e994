/*
 * Fixed application name constant; it does not depend on the host app.
 */
package ru.cyvatix.core.utils;

public class CoreCyvatixUtils {
    private static final String APPLICATION_NAME = "cyvatix";

    /**
     * The application name the core reports in the Client-Device-Info header.
     */
    public static String getApplicationName() {
        return APPLICATION_NAME;
    }
}
