package ru.cyvatix.core.search.searching;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import ru.cyvatix.core.MainLooper;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchProposalsTaskTest {
	private static StubServer stub;

	@BeforeClass
	public static void startStub() throws Exception {
		stub = StubServer.start();
	}

	@AfterClass
	public static void stopStub() {
		stub.stop();
	}

	/**
	 * Records what a search hands its listener, and counts down when the search ends.
	 */
	static class Recorder implements CyvatixInnerSearchListener {
		final CountDownLatch done = new CountDownLatch(1);
		final List<String> events = new ArrayList<>();
		int lastProgress;
		SearchData result;
		SearchData magicFare;
		int errorCode;
		int httpErrorCode;

		@Override
		public void onSuccess(SearchData searchData) {
			events.add("success");
			result = searchData;
		}

		@Override
		public void onProgressUpdate(int progress) {
			lastProgress = progress;
		}

		@Override
		public void onCanceled() {
			events.add("canceled");
			done.countDown();
		}

		@Override
		public void onMagicFareLoaded(SearchData searchData, boolean haveMagicFareData) {
			events.add("magic " + haveMagicFareData);
			magicFare = searchData;
			done.countDown();
		}

		@Override
		public void onTicketCountChanged(int ticketCount, int minTicketPrice, Map<String, Double> currencyRates, boolean finalData) {
			events.add("count " + ticketCount + " " + minTicketPrice + " " + currencyRates.get("usd") + " " + finalData);
		}

		@Override
		public void onError(int errorCode, int httpErrorCode, String searchId) {
			events.add("error");
			this.errorCode = errorCode;
			this.httpErrorCode = httpErrorCode;
			done.countDown();
		}
	}

	private static SearchParams params(String origin, String destination) {
		return new SearchParams(RuntimeEnvironment.getApplication(), origin, destination, "2027-01-20", "2027-01-27",
				1, 1, 0, "Y");
	}

	private static Recorder search(SearchParams params) throws Exception {
		Recorder recorder = new Recorder();
		new SearchProposalsTask().startTicketsSearch(params, null, 1, recorder);
		MainLooper.idleUntil(recorder.done);
		return recorder;
	}

	@Test
	public void searchDeliversMergedResultsThenMagicFare() throws Exception {
		stub.pointSettingsHere();
		Recorder recorder = search(params("MOW", "LED"));

		assertTrue(recorder.lastProgress >= 999);
		// Two gates with three airlines each; the cheapest is the third airline at the first gate.
		String count = recorder.events.get(0);
		assertTrue(count, count.startsWith("count 6 ") && count.endsWith(" 90.0 false"));
		assertEquals(count.replace("false", "true"), recorder.events.get(1));
		assertEquals("success", recorder.events.get(2));
		assertEquals("magic true", recorder.events.get(3));

		SearchData result = recorder.result;
		assertEquals(6, result.getProposals().size());
		assertEquals(2, result.getGatesInfo().size());
		assertEquals(3, result.getAirlines().size());
		assertEquals(2, result.getAirports().size());
		assertNotNull(result.getCurrencies());
		assertTrue(result.getSearchCompletionTime() > 0);
		Proposal proposal = result.getProposals().get(0);
		assertEquals("LED", proposal.getFlights().get(0).getArrival());
		assertEquals("MOW", proposal.getFlights().get(1).getArrival());

		SearchData magicFare = recorder.magicFare;
		assertEquals(3, magicFare.getProposals().size());
		assertEquals(result.getGatesInfo().keySet(), magicFare.getGatesInfo().keySet());
		assertEquals(3, magicFare.getAirlines().size());
		assertEquals(2, magicFare.getAirports().size());
	}

	@Test
	public void cancelEndsTheSearchSilently() throws Exception {
		stub.pointSettingsHere();
		Recorder recorder = new Recorder();
		SearchProposalsTask task = new SearchProposalsTask();
		task.startTicketsSearch(params("MOW", "LED"), null, 1, recorder);
		task.cancelCurrentSearch();
		Thread.sleep(4000);
		MainLooper.idleUntil(recorder.done);
		assertEquals(1, recorder.events.size());
		assertEquals("canceled", recorder.events.get(0));
		assertEquals(0, recorder.lastProgress);
	}

	/**
	 * 43 for a refused search, 37 for a route with no flights (404), 36 for 403 while polling, 34 for
	 * another status, 35 for no server.
	 */
	@Test
	public void errorsMapToTheirCodes() throws Exception {
		stub.pointSettingsHere();
		Recorder refused = search(params("", "LED"));
		assertEquals(43, refused.errorCode);
		assertEquals(400, refused.httpErrorCode);
		assertEquals("400", SearchProposalsTask.getLastTicketsSearchStatusCode());

		assertEquals(37, search(params("MOW", "XXX")).errorCode);

		MockWebServer server = new MockWebServer();
		server.start();
		System.setProperty("cyvatix.search.url", server.url("/").toString());
		int[][] pollStatusToCode = {{403, 36}, {500, 34}};
		for (int[] statusToCode : pollStatusToCode) {
			server.enqueue(new MockResponse().setBody("{\"search_id\":\"s1\",\"currency_rates\":{}}"));
			server.enqueue(new MockResponse().setResponseCode(statusToCode[0]));
			Recorder recorder = search(params("MOW", "LED"));
			assertEquals(statusToCode[1], recorder.errorCode);
			assertEquals(String.valueOf(statusToCode[0]), SearchProposalsTask.getLastTicketsSearchStatusCode());
		}
		server.shutdown();
		assertEquals(35, search(params("MOW", "LED")).errorCode);
		assertFalse(refused.events.contains("success"));
	}
}
