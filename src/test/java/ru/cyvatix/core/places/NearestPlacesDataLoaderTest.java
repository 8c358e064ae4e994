package ru.cyvatix.core.places;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ru.cyvatix.core.MainLooper;
import ru.cyvatix.core.search_airports.object.PlaceData;
import ru.cyvatix.stubs.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NearestPlacesDataLoaderTest {
	private static StubServer stub;

	@BeforeClass
	public static void startStub() throws Exception {
		stub = StubServer.start();
	}

	@AfterClass
	public static void stopStub() {
		stub.stop();
	}

	private static List<Object> load(String locale) throws Exception {
		stub.pointSettingsHere();
		final CountDownLatch done = new CountDownLatch(1);
		final List<Object> result = new ArrayList<>();
		new NearestPlacesDataLoader(locale, new OnNearestPlacesListener() {
			@Override
			public void onSuccess(List<PlaceData> places) {
				result.addAll(places);
				done.countDown();
			}

			@Override
			public void onError(int errorCode) {
				result.add(errorCode);
				done.countDown();
			}
		}).load();
		MainLooper.idleUntil(done);
		return result;
	}

	@Test
	public void nearestAirportsComeFirstInTheLocale() throws Exception {
		List<Object> en = load("en");
		assertEquals(6, en.size());
		PlaceData nearest = (PlaceData) en.get(0);
		assertEquals("MOW Sheremetyevo Moscow Russia",
				nearest.getIata() + " " + nearest.getName() + " " + nearest.getCity() + " " + nearest.getCountry());
		// Sochi is nearer to Moscow than Yekaterinburg, though the table lists it later.
		assertEquals("AER", ((PlaceData) en.get(3)).getIata());
		assertEquals("SVX", ((PlaceData) en.get(4)).getIata());
		assertEquals("Казань", ((PlaceData) load("ru").get(2)).getCity());
	}

	@Test
	public void emptyListIsAnError() throws Exception {
		assertEquals(44, load("de").get(0));
	}
}
