/*
 * A holder for one marker string, with a getter and no setter or constructor.
 */
package ru.cyvatix.core.app_registration.object;

public class MarkerData {
    private String marker;

    public String getMarker() {
        return marker;
    }
}
