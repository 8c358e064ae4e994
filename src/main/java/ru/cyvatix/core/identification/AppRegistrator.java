/*
 * Registers an app install with the marker service and remembers success in default
 * SharedPreferences. registerAppIfNeeded skips the work when the flag is set or a marker was
 * presaved. Otherwise it posts the registration params, and if a referrer is stored, follows with
 * a campaign call keyed by the saved token. The flag is set only after the final successful step,
 * so any failure leaves it unset and the next registerAppIfNeeded repeats the whole sequence.
 */
package ru.cyvatix.core.identification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import ru.cyvatix.core.app_registration.MarkerApi;
import ru.cyvatix.core.app_registration.MarkerService;
import ru.cyvatix.core.app_registration.object.MarkerData;
import ru.cyvatix.core.app_registration.params.AppRegistrationParams;

public class AppRegistrator {

    private SharedPreferences preferences;
    private UserIdentificationPrefs userPrefs;

    private final AppRegistrationParams registrationParams;

    private static final String PREF_APP_REGISTERED = "PREF_APP_REGISTERED";

    public AppRegistrator(Context context, AppRegistrationParams params) {
        registrationParams = params;
        // The params are prepared here, before any request can send them.
        params.setUpHost();
        params.setUpStore();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        userPrefs = new UserIdentificationPrefs(context);
    }

    public void registerAppIfNeeded() {
        if (!isRegistered()) {
            registerApp();
        }
    }

    private void registerApp() {
        MarkerService markerService = MarkerApi.getService();
        markerService.registerApplicationInstall(registrationParams).enqueue(new Callback<MarkerData>() {
            @Override
            public void onResponse(Response<MarkerData> response, Retrofit retrofit) {
                MarkerData data = response.body();
                // A response counts only with a non-empty marker; a missing body or empty marker
                // leaves the app unregistered.
                if (data != null && data.getMarker() != null && !data.getMarker().isEmpty()) {
                    // With no referrer stored, registration ends here; otherwise the flag waits
                    // for the campaign call.
                    if (userPrefs.getReferrer().isEmpty()) {
                        markRegistered();
                    } else {
                        registerCampaign();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    private void registerCampaign() {
        MarkerService service = MarkerApi.getService();
        String token = userPrefs.getToken();
        String referrer = userPrefs.getReferrer();

        service.registerApplicationInstall(token, referrer).enqueue(new Callback<MarkerData>() {
            @Override
            public void onResponse(Response<MarkerData> response, Retrofit retrofit) {
                // isSuccess requires a 2xx status; any other status, like a network failure,
                // leaves the flag unset.
                if (response.isSuccess()) {
                    markRegistered();
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    private void markRegistered() {
        // apply writes to disk asynchronously, while the in-memory preferences update at once.
        preferences.edit().putBoolean(PREF_APP_REGISTERED, true).apply();
    }

    private boolean isRegistered() {
        return preferences.getBoolean(PREF_APP_REGISTERED, false) || userPrefs.hasPresavedMarker();
    }

}
