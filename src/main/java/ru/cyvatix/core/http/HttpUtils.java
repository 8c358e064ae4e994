/*
 * The Accept value is the same whatever context is passed in.
 */
package ru.cyvatix.core.http;

import android.content.Context;

public class HttpUtils {

    /**
     * The media type the APIs answer in, sent as the Accept header.
     */
    public static String getAcceptHeaderValue(Context context) {
        return "application/json";
    }
}
