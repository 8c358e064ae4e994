package ru.cyvatix.core.search;

import android.content.Context;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import ru.cyvatix.core.identification.UserIdentificationPrefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoHeaderBuilderTest {

	/**
	 * Gives the app's manifest meta-data, as an app declares it.
	 */
	public static void setMetaData(Context context, String host, boolean sdk) {
		Bundle metaData = new Bundle();
		metaData.putString("ru.cyvatix.core.HOST", host);
		metaData.putBoolean("ru.cyvatix.core.IS_SDK", sdk);
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.metaData = metaData;
	}

	private static List<String> pairs(String header) {
		return Arrays.asList(header.split("; "));
	}

	@After
	public void clearDeviceId() {
		DeviceInfoHeaderBuilder.setDeviceId(null);
	}

	@Test
	public void headerCarriesTheDeviceAndTheApp() {
		Context context = RuntimeEnvironment.getApplication();
		setMetaData(context, "app.example", false);
		DeviceInfoHeaderBuilder.setDeviceId("dev-1");

		List<String> pairs = pairs(DeviceInfoHeaderBuilder.getDeviceInfo(context, DeviceInfoHeaderBuilder.SOURCE.SEARCH));
		String token = new UserIdentificationPrefs(context).getToken();
		assertTrue(pairs.toString(), pairs.containsAll(Arrays.asList("type=mobile", "source=search", "application=cyvatix",
				"host=app.example", "token=" + token, "device_id=dev-1", "os=android", "os_api_level=35")));
		for (String key : Arrays.asList("os_version=", "device_model=")) {
			assertTrue(key, pairs.toString().contains(key));
		}
		assertFalse(pairs.toString().contains("application_id="));
		assertFalse(pairs.contains("version=2.1.2-sdk"));
	}

	@Test
	public void sdkBuildAddsItsPackageAndFixedVersion() {
		Context context = RuntimeEnvironment.getApplication();
		setMetaData(context, "app.example", true);

		List<String> pairs = pairs(DeviceInfoHeaderBuilder.getDeviceInfo(context, "click"));
		assertTrue(pairs.toString(), pairs.containsAll(Arrays.asList("source=click",
				"application_id=" + context.getPackageName(), "version=2.1.2-sdk")));
		assertFalse(pairs.toString().contains("device_id="));
	}
}
