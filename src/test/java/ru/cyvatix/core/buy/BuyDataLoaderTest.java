package ru.cyvatix.core.buy;

import android.content.Context;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ru.cyvatix.core.MainLooper;
import ru.cyvatix.core.buy.object.BuyData;
import ru.cyvatix.core.buy.params.BuyParams;
import ru.cyvatix.core.buy.query.BuyProcessListener;
import ru.cyvatix.core.search.SearchDataLoader;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.object.SearchIdData;
import ru.cyvatix.core.search.object.Terms;
import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BuyDataLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SearchParams searchParams = new SearchParams(context, "LED", "KZN", "2027-02-01", "", 2, 0, 0, "Y");

    /**
     * Records what a buy hands its listener.
     */
    static class Recorder implements BuyProcessListener {
        CountDownLatch done = new CountDownLatch(1);
        final List<Object> events = new ArrayList<>();

        @Override
        public void onSuccess(BuyData buyData, String gateKey) {
            events.add(buyData);
            events.add(gateKey);
            done.countDown();
        }

        @Override
        public void onError(int errorCode) {
            events.add(errorCode);
            done.countDown();
        }
    }

    private Recorder buy(String searchId, String orderUrl) throws Exception {
        Recorder recorder = new Recorder();
        new BuyDataLoader(new BuyParams(context, searchId, orderUrl, "results", "u-1"), searchParams, recorder, "101").load();
        MainLooper.idleUntil(recorder.done);
        return recorder;
    }

    @Test
    public void buyLinkOfAFoundTicket() throws Exception {
        StubServer stub = StubServer.start();
        stub.pointSettingsHere();
        searchParams.setupSignature();
        searchParams.setupMarker();
        SearchDataLoader loader = new SearchDataLoader();
        SearchIdData searchId = loader.loadSearchIdData(searchParams, null);
        SearchData part = loader.loadSearchDataParts(context, null, searchId).get(0);
        Terms terms = part.getProposals().get(0).getTerms().get("101");

        Recorder recorder = new Recorder();
        BuyDataLoader buyDataLoader = new BuyDataLoader(new BuyParams(context, searchId.getSearchId(), terms.getOrderUrl(),
                "results", "u-1"), searchParams, recorder, "101");
        buyDataLoader.load();
        MainLooper.idleUntil(recorder.done);
        BuyData buyData = (BuyData) recorder.events.get(0);
        assertEquals("GET", buyData.getMethod());
        assertTrue(buyData.getUrl(), buyData.getUrl().startsWith("https://tickethub.example/book?flights=SU"));
        assertTrue(buyData.getUrl(), buyData.getUrl().endsWith("-LED-KZN-2027-02-01&marker=direct.results"));
        assertEquals("101", recorder.events.get(1));

        buyDataLoader.resendBuyUrl();
        assertSame(buyData, recorder.events.get(2));
        assertEquals("101", recorder.events.get(3));

        assertEquals(44, buy(searchId.getSearchId(), "999").events.get(0));
        stub.stop();
    }

    /**
     * 34 for a refused status, 44 for an answer with an error, 35 for no server; each request
     * carries the Accept and Client-Device-Info headers.
     */
    @Test
    public void failuresMapToTheirCodes() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        System.setProperty("cyvatix.buy.url", server.url("/").toString());
        searchParams.setupMarker();
        server.enqueue(new MockResponse().setResponseCode(404));
        assertEquals(34, buy("s1", "1").events.get(0));
        RecordedRequest request = server.takeRequest();
        assertEquals("/searches/s1/order_urls/1.json?marker=direct.results&unique=u-1", request.getPath());
        assertEquals("application/json", request.getHeader("Accept"));
        assertTrue(request.getHeader("Client-Device-Info").contains("source=click"));

        server.enqueue(new MockResponse().setBody("{\"error\":\"expired\"}"));
        assertEquals(44, buy("s1", "1").events.get(0));
        server.shutdown();
        assertEquals(35, buy("s1", "1").events.get(0));
    }
}
