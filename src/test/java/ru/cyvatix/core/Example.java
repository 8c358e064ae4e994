/*
 * Drives the library end to end against the local StubServer. It registers the install, looks up
 * nearest places, runs a ticket search, then asks for the booking url of the cheapest terms found.
 * Every step is asynchronous and reports on the main Looper, which under Robolectric is this
 * thread, so each step waits by pumping that Looper until its latch opens. The found field links
 * the search callback to the buy step and to describe; when the search gives no result, the run
 * stops the stub and returns early.
 */
package ru.cyvatix.core;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import ru.cyvatix.core.app_registration.params.AppRegistrationParams;
import ru.cyvatix.core.buy.BuyDataLoader;
import ru.cyvatix.core.buy.object.BuyData;
import ru.cyvatix.core.buy.params.BuyParams;
import ru.cyvatix.core.buy.query.BuyProcessListener;
import ru.cyvatix.core.identification.AppRegistrator;
import ru.cyvatix.core.places.NearestPlacesDataLoader;
import ru.cyvatix.core.places.OnNearestPlacesListener;
import ru.cyvatix.core.search.DeviceInfoHeaderBuilderTest;
import ru.cyvatix.core.search.object.Flight;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.object.Terms;
import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.core.search.searching.CyvatixInnerSearchListener;
import ru.cyvatix.core.search.searching.SearchProposalsTask;
import ru.cyvatix.core.search_airports.object.PlaceData;
import ru.cyvatix.stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The library's example: plays an app against the stand-in servers, with Robolectric as the
 * Android host. Not a test; run it with `mvn -q test -Dtest=Example`, giving -Dorigin,
 * -Ddestination, -Ddepart, -Dreturn (empty for one way), -Dadults and -Dlocale to change its input.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Robolectric's application context, so preferences and manifest meta-data come from its
     * sandbox.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private SearchData found;

    @Test
    public void run() throws Exception {
        StubServer stub = StubServer.start();
        stub.pointSettingsHere();
        DeviceInfoHeaderBuilderTest.setMetaData(context, "example.app", false);

        new AppRegistrator(context, new AppRegistrationParams(context)).registerAppIfNeeded();
        // Registration reports through no callback here, so the loop gives it about one second (50
        // passes of 20 ms) of Looper pumping, then reads the flag it leaves in the default
        // preferences.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("registered: " + PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("PREF_APP_REGISTERED", false));

        // Each latch starts at 1, and both the success and the error branch count it down, so
        // idleUntil returns whichever way the call ends.
        final CountDownLatch placesDone = new CountDownLatch(1);
        new NearestPlacesDataLoader(System.getProperty("locale", "en"), new OnNearestPlacesListener() {
            @Override
            public void onSuccess(List<PlaceData> places) {
                for (PlaceData place : places) {
                    System.out.println("nearest: " + place.getIata() + " " + place.getName() + ", " + place.getCity()
                            + ", " + place.getCountry());
                }
                placesDone.countDown();
            }

            @Override
            public void onError(int errorCode) {
                System.out.println("nearest places error " + errorCode);
                placesDone.countDown();
            }
        }).load();
        // Waits up to 20 s while running posted callbacks; the assertion in idleUntil fails the
        // run if neither callback came.
        MainLooper.idleUntil(placesDone);

        // Defaults are MOW to LED, one adult, no children or infants and class Y, each overridable
        // by the -D properties named in the class comment.
        final SearchParams searchParams = new SearchParams(context, System.getProperty("origin", "MOW"),
                System.getProperty("destination", "LED"), System.getProperty("depart", "2027-03-10"),
                System.getProperty("return", "2027-03-17"), Integer.parseInt(System.getProperty("adults", "1")), 0, 0, "Y");
        final CountDownLatch searchDone = new CountDownLatch(1);
        new SearchProposalsTask().startTicketsSearch(searchParams, null, 2, new CyvatixInnerSearchListener() {
            // The last progress value seen, printed once the results arrive.
            private int progress;

            @Override
            public void onSuccess(SearchData searchData) {
                // Kept for the buy step and for describe, which looks up gate labels in these
                // results.
                found = searchData;
                System.out.println("progress at the end: " + progress);
                // Prints at most the first three proposals; taking the minimum with the list size
                // keeps subList in range for shorter lists.
                for (Proposal proposal : searchData.getProposals().subList(0, Math.min(3, searchData.getProposals().size()))) {
                    System.out.println("proposal: " + describe(proposal));
                }
            }

            @Override
            public void onProgressUpdate(int progress) {
                this.progress = progress;
            }

            @Override
            public void onCanceled() {
                // Cancel, magic fare or error ends the wait. onSuccess does not, so the search
                // counts as done only once the magic-fare answer or a failure has come.
                searchDone.countDown();
            }

            @Override
            public void onMagicFareLoaded(SearchData searchData, boolean haveMagicFareData) {
                for (Proposal proposal : searchData.getProposals()) {
                    System.out.println("magic fare: " + describe(proposal));
                }
                searchDone.countDown();
            }

            @Override
            public void onTicketCountChanged(int ticketCount, int minTicketPrice, Map<String, Double> currencyRates, boolean finalData) {
                System.out.println((finalData ? "final" : "interim") + " count: " + ticketCount + " tickets from "
                        + minTicketPrice + ", rates " + currencyRates);
            }

            @Override
            public void onError(int errorCode, int httpErrorCode, String searchId) {
                System.out.println("search error " + errorCode + " (HTTP " + httpErrorCode + ")");
                searchDone.countDown();
            }
        });
        MainLooper.idleUntil(searchDone);
        // No result means the search failed or was canceled; the stub is stopped before returning
        // so it does not outlive the run.
        if (found == null) {
            stub.stop();
            return;
        }

        // Picks the gate and terms with the lowest unified price over every proposal. Example: 900
        // at gate a, then 700 at gate b, then 700 at gate c picks b.
        String gateKey = null;
        Terms cheapest = null;
        for (Proposal proposal : found.getProposals()) {
            for (Map.Entry<String, Terms> terms : proposal.getTerms().entrySet()) {
                // The strict comparison means a tie keeps the terms found first.
                if (cheapest == null || terms.getValue().getUnifiedPrice() < cheapest.getUnifiedPrice()) {
                    cheapest = terms.getValue();
                    gateKey = terms.getKey();
                }
            }
        }
        final CountDownLatch buyDone = new CountDownLatch(1);
        // The search id and the cheapest terms' order url name the offer, with source example and
        // unique 1. The chosen gateKey is handed to the loader, and onSuccess prints the gate key
        // it receives.
        new BuyDataLoader(new BuyParams(context, found.getSearchId(), cheapest.getOrderUrl(), "example", "1"), searchParams,
                new BuyProcessListener() {
                    @Override
                    public void onSuccess(BuyData buyData, String gateKey) {
                        System.out.println("buy at gate " + gateKey + ": " + buyData.getMethod() + " " + buyData.getUrl());
                        buyDone.countDown();
                    }

                    @Override
                    public void onError(int errorCode) {
                        System.out.println("buy error " + errorCode);
                        buyDone.countDown();
                    }
                }, gateKey).load();
        MainLooper.idleUntil(buyDone);
        // Stops the stub on the normal path as well.
        stub.stop();
    }

    /**
     * Builds one text line: each flight as carrier plus number, route, date and time, ending in ";
     * ", then each gate's label, price, currency and unified price. Gate labels come from found's
     * gatesInfo, so found has to be set before this runs.
     */
    private String describe(Proposal proposal) {
        StringBuilder text = new StringBuilder();
        for (Flight flight : proposal.getFlights()) {
            text.append(flight.getCarrier()).append(flight.getNumber()).append(' ').append(flight.getDeparture()).append('-')
                    .append(flight.getArrival()).append(' ').append(flight.getDepartureDate()).append(' ')
                    .append(flight.getDepartureTime()).append("; ");
        }
        for (Map.Entry<String, Terms> terms : proposal.getTerms().entrySet()) {
            text.append(found.getGatesInfo().get(terms.getKey()).getLabel()).append(' ').append(terms.getValue().getPrice())
                    .append(' ').append(terms.getValue().getCurrency()).append(" (").append(terms.getValue().getUnifiedPrice())
                    .append(" rub)");
        }
        return text.toString();
    }
}
