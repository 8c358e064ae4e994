/*
 * On a worker thread, signs the search parameters, fetches a search id, then every three seconds
 * fetches result parts and merges them into one SearchData until a part reports ready_to_display.
 * That result is validated and posted as a final ticket count plus success, or as error 37 when it
 * holds no proposals. Parts with proposals arriving after that are gathered into a second,
 * magic-fare SearchData, and a part carrying only a search id ends the run with a magic-fare
 * callback. The inner runnables read the listener field when the handler runs them, so stop() also
 * drops callbacks already queued.
 */
package ru.cyvatix.core.search.searching;

import android.os.Handler;

import com.squareup.okhttp.Interceptor;

import java.util.List;
import java.util.Map;

import ru.cyvatix.core.http.api.BaseAsyncLoader;
import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.http.exception.ConnectionException;
import ru.cyvatix.core.http.exception.NoResultsFoundException;
import ru.cyvatix.core.http.exception.ParseException;
import ru.cyvatix.core.http.exception.ServerException;
import ru.cyvatix.core.http.exception.WrongSignatureException;
import ru.cyvatix.core.http.runnable.ErrorRunnable;
import ru.cyvatix.core.search.SearchDataLoader;
import ru.cyvatix.core.search.SearchDataValidator;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.object.SearchIdData;
import ru.cyvatix.core.search.params.SearchParams;

class SearchingRunnable implements Runnable {

	private SearchParams searchParams;
	private SearchDataLoader dataLoader;

	private CyvatixInnerSearchListener listener;
	/**
	 * Volatile because stop() is called from another thread while run() checks it between polls.
	 */
	private volatile boolean running = true;
	private Interceptor loggingInterceptor;

	private Handler endHandler;

	public SearchingRunnable(SearchParams searchParams, Interceptor interceptor,
							 Handler endHandler, CyvatixInnerSearchListener searchResultListener) {
		this.listener = searchResultListener;
		this.searchParams = searchParams;
		this.endHandler = endHandler;
		this.loggingInterceptor = interceptor;
	}

	@Override
	public void run() {
		boolean magicFareLoaded = false;
		boolean searchFinished = false;
		boolean waitForMagicFare = true;
		SearchDataValidator validator = new SearchDataValidator();
		dataLoader = new SearchDataLoader();

		SearchData result = new SearchData();
		SearchData magicFareResult = new SearchData();

		result.initEmptyCollections();
		magicFareResult.initEmptyCollections();

		running = true;
		searchParams.setupSignature();
		searchParams.setupMarker();

		try {
			SearchIdData searchIdData = dataLoader.loadSearchIdData(this.searchParams, loggingInterceptor);
			// A null from the loader is reported as a parse failure, error 44; the same holds for
			// the parts list below.
			if (searchIdData == null) {
				throw new ParseException();
			}

			while (running) {

				try {
					// Fixed three-second pause before each poll; an interrupt is only logged and
					// the loop carries on.
					Thread.sleep(3000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Interim count with finalData false, sent only once merged proposals exist and
				// only until the final result has been posted.
				if (result.getProposals() != null && result.getProposals().size() != 0 && waitForMagicFare) {
					endHandler.post(new TicketCountChangedRunnable(result.getProposals().size(), validator.getMinPriceForSearchData(result),
							searchIdData.getCurrencyRates(), false));
				}

				List<SearchData> searchDataList = dataLoader.loadSearchDataParts(searchParams.getContext(), loggingInterceptor, searchIdData);
				if (searchDataList == null) {
					throw new ParseException();
				}

				for (SearchData searchDataPart : searchDataList) {
					// Only the first ready part gets here; searchFinished keeps later ready parts
					// from posting again.
					if (isReadyToDisplay(searchDataPart) && !searchFinished) {
						searchFinished = true;

						result.setCurrencies(searchIdData.getCurrencyRates());
						result = validator.validateAndFixSearchData(result);
						if (result.getProposals() != null && !result.getProposals().isEmpty()) {
							endHandler.post(new TicketCountChangedRunnable(result.getProposals().size(), validator.getMinPriceForSearchData(result),
									searchIdData.getCurrencyRates(), true));

							result.setSearchCompletionTime(System.currentTimeMillis());
							endHandler.post(new EndRunnable(result));
							waitForMagicFare = false;
						} else {
							// When the validated result has no proposals, error 37 is posted;
							// waitForMagicFare stays true, but the empty result sends no interim
							// counts.
							endHandler.post(new ErrorRunnable(37, listener));
						}
					}

					// Once the ready part has been seen, the first part with proposals, the ready
					// part itself included, switches collection over to magic fares.
					if (searchFinished && !magicFareLoaded && searchDataPart != null && searchDataPart.getProposals() != null && !searchDataPart.getProposals().isEmpty()) {
						magicFareLoaded = true;
					}

					// A part holding only a search id ends the stream: the magic-fare data is
					// validated, posted together with whether any arrived, and the thread returns.
					if (isSearchIdOnly(searchDataPart)) {
						magicFareResult = validator.validateAndFixSearchData(magicFareResult);
						endHandler.post(new MagicFareLoadedRunnable(magicFareResult, magicFareLoaded));
						return;
					}

					// searchFinished is already set for the ready part, so its own proposals never
					// enter result; they go only to the magic-fare data below.
					if (!searchFinished) {
						result = mergeSearchData(result, searchDataPart);
					}

					if (magicFareLoaded && searchDataPart != null && searchDataPart.getProposals() != null && !searchDataPart.getProposals().isEmpty()) {
						// On the first magic-fare part, while that data has no proposals yet, it
						// takes the currency rates and is seeded from result through
						// mergeMagicFareWithGatesCopy.
						if (magicFareResult.getProposals().isEmpty()) {
							magicFareResult.setCurrencies(searchIdData.getCurrencyRates());
							mergeMagicFareWithGates(magicFareResult, result);
						}
						magicFareResult = mergeSearchData(magicFareResult, searchDataPart);
					}
				}
			}
		} catch (ConnectionException e) {
			// Each failure becomes one ErrorRunnable with a numeric code: 35 connection, 36 wrong
			// signature, 43 server, 37 no results, 44 parse, 34 any other ApiException. The three
			// with response details pass RESPONSE_CODE_UNKNOWN for a missing code and an empty
			// string for a missing search id.
			endHandler.post(new ErrorRunnable(35, listener));
		} catch (WrongSignatureException e) {
			endHandler.post(new ErrorRunnable(
					36,
					e.getResponseCode() == null ? BaseAsyncLoader.RESPONSE_CODE_UNKNOWN : e.getResponseCode(),
					e.getSearchId() == null ? "" : e.getSearchId(), listener));
		} catch (ServerException e) {
			endHandler.post(new ErrorRunnable(
					43,
					e.getResponseCode() == null ? BaseAsyncLoader.RESPONSE_CODE_UNKNOWN : e.getResponseCode(),
					e.getSearchId() == null ? "" : e.getSearchId(), listener));
		} catch (NoResultsFoundException e) {
			endHandler.post(new ErrorRunnable(
					37,
					e.getResponseCode() == null ? BaseAsyncLoader.RESPONSE_CODE_UNKNOWN : e.getResponseCode(),
					e.getSearchId() == null ? "" : e.getSearchId(), listener));
		} catch (ParseException e) {
			endHandler.post(new ErrorRunnable(44, listener));
		} catch (ApiException e) {
			endHandler.post(new ErrorRunnable(34, listener));
		}
	}

	/**
	 * Merges in place and returns the same basicData object.
	 */
	private SearchData mergeSearchData(SearchData basicData, SearchData newData) {
		basicData.mergeSearchData(newData);
		return basicData;
	}

	private SearchData mergeMagicFareWithGates(SearchData basicData, SearchData newData) {
		basicData.mergeMagicFareWithGatesCopy(newData);
		return newData;
	}

	private boolean isReadyToDisplay(SearchData searchData) {
		return (searchData != null &&
				searchData.getStatus() != null &&
				searchData.getStatus().equalsIgnoreCase("ready_to_display"));
	}

	/**
	 * Only a set search id, with every data field null, marks the part that ends the stream.
	 */
	private boolean isSearchIdOnly(SearchData searchData) {
		return (searchData != null &&
				searchData.getStatus() == null &&
				searchData.getProposals() == null &&
				searchData.getAirlines() == null &&
				searchData.getAirports() == null &&
				searchData.getGatesInfo() == null &&
				searchData.getSearchId() != null);
	}

	/**
	 * Ends the poll loop after the current pass and nulls the listener so queued runnables deliver
	 * nothing; there is no interrupt, so a fetch in progress still completes.
	 */
	public void stop() {
		running = false;
		listener = null;
	}

	public class EndRunnable implements Runnable {

		private final SearchData searchData;

		public EndRunnable(SearchData searchData) {
			this.searchData = searchData;
		}

		@Override
		public void run() {
			if (listener != null) {
				listener.onSuccess(searchData);
			}
		}
	}

	public class TicketCountChangedRunnable implements Runnable {

		private int ticketCount;
		private int minPrice;
		private boolean finalData;
		private Map<String, Double> currencyRates;

		public TicketCountChangedRunnable(int ticketCount, int minPrice, Map<String, Double> currencyRates, boolean finalData) {
			this.ticketCount = ticketCount;
			this.finalData = finalData;
			this.minPrice = minPrice;
			this.currencyRates = currencyRates;
		}

		@Override
		public void run() {
			if (listener != null) {
				listener.onTicketCountChanged(ticketCount, minPrice, currencyRates, finalData);
			}
		}
	}

	public class MagicFareLoadedRunnable implements Runnable {

		private final SearchData searchData;
		private boolean haveMagicFareData;

		public MagicFareLoadedRunnable(SearchData searchData, boolean haveMagicFareData) {
			this.haveMagicFareData = haveMagicFareData;
			this.searchData = searchData;
		}

		@Override
		public void run() {
			if (listener != null) {
				listener.onMagicFareLoaded(searchData, haveMagicFareData);
			}
		}
	}
}
