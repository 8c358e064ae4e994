package ru.cyvatix.core.identification;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import ru.cyvatix.core.MainLooper;
import ru.cyvatix.core.app_registration.params.AppRegistrationParams;
import ru.cyvatix.core.search.DeviceInfoHeaderBuilderTest;
import ru.cyvatix.stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppRegistratorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private boolean isRegistered() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_APP_REGISTERED", false);
    }

    /**
     * Registers and runs the callbacks until the server has answered the given number of requests.
     */
    private void register(final MockWebServer server, final int requests) throws Exception {
        new AppRegistrator(context, new AppRegistrationParams(context)).registerAppIfNeeded();
        MainLooper.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getRequestCount() >= requests;
            }
        });
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, server.getRequestCount());
    }

    @Test
    public void installIsRegisteredOnce() throws Exception {
        StubServer stub = StubServer.start();
        stub.pointSettingsHere();
        DeviceInfoHeaderBuilderTest.setMetaData(context, "app.example", false);

        new AppRegistrator(context, new AppRegistrationParams(context)).registerAppIfNeeded();
        MainLooper.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isRegistered();
            }
        });
        stub.stop();
    }

    /**
     * With a referrer only the campaign's success registers the app; after a failed campaign the
     * next call repeats the whole flow; once registered nothing is sent.
     */
    @Test
    public void campaignDecidesRegistration() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        System.setProperty("cyvatix.marker.url", server.url("/").toString());
        UserIdentificationPrefs prefs = new UserIdentificationPrefs(context);
        prefs.setReferrer("ad-42");

        server.enqueue(new MockResponse().setBody("{\"marker\":\"10001\"}"));
        server.enqueue(new MockResponse().setResponseCode(404));
        register(server, 2);
        RecordedRequest install = server.takeRequest();
        assertEquals("POST /mobile_app_installations.json HTTP/1.1", install.getRequestLine());
        assertTrue(install.getBody().readUtf8().contains("\"token\":\"" + prefs.getToken() + "\""));
        assertEquals("/mobile_app_installations/" + prefs.getToken() + "/update_from_ad_network?marker=ad-42",
                server.takeRequest().getPath());
        assertFalse(isRegistered());

        server.enqueue(new MockResponse().setBody("{\"marker\":\"10001\"}"));
        server.enqueue(new MockResponse().setBody("{\"marker\":\"ad-42\"}"));
        register(server, 4);
        assertTrue(isRegistered());

        register(server, 4);
        server.shutdown();
    }

    @Test
    public void presavedMarkerCountsAsRegistered() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        System.setProperty("cyvatix.marker.url", server.url("/").toString());
        new UserIdentificationPrefs(context).setMarker("555");
        register(server, 0);
        server.shutdown();
    }
}
