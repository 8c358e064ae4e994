/*
 * Builds the body that registers an install. The token is read, and created if absent, at
 * construction, while host and store stay null until setUpHost and setUpStore are called.
 */
package ru.cyvatix.core.app_registration.params;

import android.content.Context;

import ru.cyvatix.core.identification.UserIdentificationPrefs;
import ru.cyvatix.core.utils.CoreDefined;

/**
 * The body of the install registration: the install's token, the app's host and the store that
 * installed it.
 */
public class AppRegistrationParams {
    /**
     * transient keeps the Context out of the serialized body, so only token, host and store are
     * written.
     */
    private final transient Context context;
    private String token;
    private String host;
    private String store;

    public AppRegistrationParams(Context context) {
        this.context = context;
        this.token = new UserIdentificationPrefs(context).getToken();
    }

    public void setUpHost() {
        host = CoreDefined.getHost(context);
    }

    public void setUpStore() {
        // Null when the installer is not known, for example for a sideloaded app.
        store = context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }
}
