/*
 * Builds the text of a device-information request header from app, device, network and carrier
 * facts. getDeviceInfo gathers each value through small private helpers, and putIfNotEmpty drops
 * any null or empty one so that its key is left out of the header. The device id is static state
 * shared by all calls: it stays null, and so absent from the header, until setDeviceId stores one.
 * The nested classes hold the fixed values used for the type, os, network and source fields.
 */
package ru.cyvatix.core.search;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import ru.cyvatix.core.identification.UserIdentificationPrefs;
import ru.cyvatix.core.utils.CoreCyvatixUtils;
import ru.cyvatix.core.utils.CoreDefined;

public class DeviceInfoHeaderBuilder {
    public static final String HEADER_DEVICE_INFO = "Client-Device-Info";

    /**
     * Process-wide and read by getDeviceInfo on each call, so a later setDeviceId affects every
     * header built after it.
     */
    private static String deviceId = null;

    public static String getDeviceInfo(Context context, String requestSource) {
        // The application context is used for all the system-service and package lookups below.
        Context ctx = context.getApplicationContext();
        Map<String, String> headersValues = new HashMap<>();
        putIfNotEmpty(headersValues, "type", TYPE.MOBILE);
        putIfNotEmpty(headersValues, "source", requestSource);
        putIfNotEmpty(headersValues, "application", getApplicationName());
        putIfNotEmpty(headersValues, "application_id", getApplicationPackage(ctx));
        putIfNotEmpty(headersValues, "host", CoreDefined.getHost(ctx));
        putIfNotEmpty(headersValues, "token", new UserIdentificationPrefs(ctx).getToken());
        putIfNotEmpty(headersValues, "device_id", getDeviceId());
        putIfNotEmpty(headersValues, "os", OS.ANDROID);
        putIfNotEmpty(headersValues, "os_version", Build.VERSION.RELEASE);
        putIfNotEmpty(headersValues, "os_api_level", String.valueOf(Build.VERSION.SDK_INT));
        putIfNotEmpty(headersValues, "version", getVersionName(ctx));
        putIfNotEmpty(headersValues, "device_model", getDeviceModel());
        putIfNotEmpty(headersValues, "network", getNetworkType(ctx));
        putIfNotEmpty(headersValues, "mobile_country_code", getMobileCountryCode(ctx));
        putIfNotEmpty(headersValues, "mobile_network_code", getMobileNetworkCode(ctx));

        // Joins entries as key=value separated by a semicolon and a space, for example
        // type=mobile; os=android. HashMap keeps no fixed key order, so the order of fields in the
        // header can vary.
        StringBuilder headerValueString = new StringBuilder();
        for (String key : headersValues.keySet()) {
            if (headerValueString.length() > 0) {
                headerValueString.append("; ");
            }
            headerValueString.append(key + "=" + headersValues.get(key));
        }
        return headerValueString.toString();
    }

    private static String getApplicationPackage(Context ctx) {
        // The package name is sent only in SDK mode; otherwise null is returned and application_id
        // is omitted.
        return CoreDefined.isSDK(ctx) ? ctx.getPackageName() : null;
    }

    private static String getMobileCountryCode(Context ctx) {
        String countryCode = null;
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String networkOperator = tm.getNetworkOperator();
            // The operator string starts with the three-digit country code followed by the network
            // code, so anything shorter than five characters yields null; for 12345 this returns
            // 123.
            if (networkOperator != null && networkOperator.length() >= 5) {
                countryCode = networkOperator.substring(0, 3);
            }
        }
        return countryCode;
    }

    private static String getMobileNetworkCode(Context ctx) {
        String networkCode = null;
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String networkOperator = tm.getNetworkOperator();
            if (networkOperator != null && networkOperator.length() >= 5) {
                // Takes everything after the first three characters, so 12345 gives 45 and a
                // six-character operator gives three digits.
                networkCode = networkOperator.substring(3);
            }
        }
        return networkCode;
    }

    private static String getApplicationName() {
        return CoreCyvatixUtils.getApplicationName();
    }

    private static String getVersionName(Context ctx) {
        String versionName = null;
        try {
            // In SDK mode a fixed version string is reported instead of the host package's
            // versionName.
            if (CoreDefined.isSDK(ctx)) {
                versionName = "2.1.2-sdk";
            } else {
                PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                versionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionName;
    }

    private static String getDeviceModel() {
        String deviceModel = null;
        try {
            // Manufacturer and model are joined by an underscore and URL-encoded, so spaces become
            // plus signs; if encoding fails the result stays null and the field is omitted.
            deviceModel = URLEncoder.encode(Build.MANUFACTURER + "_" + Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return deviceModel;
    }

    private static void putIfNotEmpty(Map<String, String> map, String key, String value) {
        // Every value goes through this check, so the header never carries a key with a null or
        // empty value.
        if (value != null && value.length() > 0) {
            map.put(key, value);
        }
    }

    private static String getNetworkType(Context ctx) {
        // Both states default to DISCONNECTED, which also covers a missing connectivity service or
        // a missing network type.
        NetworkInfo.State gprs = NetworkInfo.State.DISCONNECTED;
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null && manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        }

        NetworkInfo.State wifi = NetworkInfo.State.DISCONNECTED;
        if (manager != null && manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
            wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        }

        // Mobile wins when both are up: a connected or connecting mobile network reports 3g even
        // if wifi is connected too, and with neither up, null removes the network field.
        String networkType = null;
        if (gprs != null && (gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING)) {
            networkType = NETWORK.MOBILE;
        } else if (wifi != null && (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)) {
            networkType = NETWORK.WIFI;
        }
        return networkType;
    }


    /**
     * Values written into the network field by getNetworkType.
     */
    public static class NETWORK {
        public static final String MOBILE = "3g";
        public static final String WIFI = "wifi";
    }

    public static class OS {
        public static final String ANDROID = "android";
    }

    public static class TYPE {
        public static final String MOBILE = "mobile";
    }

    /**
     * Request sources that callers pass to getDeviceInfo; the search service uses SEARCH.
     */
    public static class SOURCE {
        public static final String SEARCH = "search";
        public static final String CLICK = "click";
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * Stores the id for all later headers; passing null or an empty string removes device_id
     * again.
     */
    public static void setDeviceId(String deviceId) {
        DeviceInfoHeaderBuilder.deviceId = deviceId;
    }
}
