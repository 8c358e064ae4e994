/*
 * Reads the host app's manifest meta-data on every call, with no caching, and holds the default
 * marker that SearchParams falls back to. A missing package or meta-data block gives null for the
 * host and false for the SDK flag.
 */
package ru.cyvatix.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * What the app defines for the core in its manifest, as application meta-data:
 * ru.cyvatix.core.HOST (the app's host name) and ru.cyvatix.core.IS_SDK (true for SDK builds).
 */
public class CoreDefined {
    public static final String DEFAULT_MARKER = "direct";

    private static final String META_HOST = "ru.cyvatix.core.HOST";
    private static final String META_IS_SDK = "ru.cyvatix.core.IS_SDK";

    public static String getHost(Context context) {
        Bundle metaData = getMetaData(context);
        // Also null when the HOST key is missing, so AppRegistrationParams then sends a null host.
        return metaData == null ? null : metaData.getString(META_HOST);
    }

    public static boolean isSDK(Context context) {
        Bundle metaData = getMetaData(context);
        // An absent key reads as false.
        return metaData != null && metaData.getBoolean(META_IS_SDK, false);
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
