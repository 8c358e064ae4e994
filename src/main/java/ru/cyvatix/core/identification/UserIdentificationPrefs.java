/*
 * Reads and writes the install's identity in the app's default SharedPreferences under three fixed
 * keys. Each instance only wraps that shared store, so any number of instances can be made and all
 * see the same values. Writes use apply, which updates the in-memory values at once and saves to
 * disk in the background.
 */
package ru.cyvatix.core.identification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * The install's identity, kept in the default SharedPreferences: its token, made on first read,
 * and the install referrer and presaved marker that the app hands in.
 */
public class UserIdentificationPrefs {

    private static final String PREF_TOKEN = "PREF_TOKEN";
    private static final String PREF_REFERRER = "PREF_REFERRER";
    private static final String PREF_MARKER = "PREF_MARKER";

    private final SharedPreferences preferences;

    public UserIdentificationPrefs(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getToken() {
        String token = preferences.getString(PREF_TOKEN, null);
        // The first read makes a random UUID and stores it, so later reads, through any instance,
        // return the same token until the app's data is cleared.
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(PREF_TOKEN, token).apply();
        }
        return token;
    }

    public String getReferrer() {
        return preferences.getString(PREF_REFERRER, "");
    }

    public void setReferrer(String referrer) {
        preferences.edit().putString(PREF_REFERRER, referrer).apply();
    }

    public boolean hasPresavedMarker() {
        // An empty string counts as no marker because it is also the default when none was saved,
        // so setMarker("") makes this false again.
        return !getMarker().isEmpty();
    }

    public String getMarker() {
        return preferences.getString(PREF_MARKER, "");
    }

    public void setMarker(String marker) {
        preferences.edit().putString(PREF_MARKER, marker).apply();
    }
}
