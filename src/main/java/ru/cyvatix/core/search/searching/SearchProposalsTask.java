/*
 * Runs one ticket search at a time on a lazily created cached thread pool: a SearchingRunnable
 * polls results while an UpdateProgressRunnable drives a timed progress value, and both post
 * callbacks to a Handler. Results reach the caller through a wrapper listener that forwards to
 * whichever listener is current. On cancel, magic-fare completion or error, the wrapper stops both
 * tasks and clears that listener, so later posts are dropped. Starting a search first cancels the
 * previous one.
 */
package ru.cyvatix.core.search.searching;

import android.os.Handler;

import com.squareup.okhttp.Interceptor;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import ru.cyvatix.core.search.SearchApi;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.params.SearchParams;

public class SearchProposalsTask {

	/**
	 * Static, so one value is shared by all instances of this class.
	 */
	private static String lastSearchStatusCode;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so all
	 * callbacks run on that thread.
	 */
	private Handler handler = new Handler();
	private Future<?> searchFuture, updateProgressFuture;
	private SearchingRunnable searchingRunnable;
	private UpdateProgressRunnable updateProgressRunnable;
	private CyvatixInnerSearchListener searchListener;
	private ExecutorService executor;
	private boolean shutdownExecutorOnCancel = false;

	public static void setLastSearchStatusCode(String statusCode) {
		lastSearchStatusCode = statusCode;
	}

	public static String getLastTicketsSearchStatusCode() {
		return lastSearchStatusCode;
	}

	public void startTicketsSearch(SearchParams searchParams, Interceptor httpInterceptor, CyvatixInnerSearchListener onTicketsSearchListener) {
		startTicketsSearch(searchParams, httpInterceptor, SearchApi.DEFAULT_SEARCH_DURATION_SEC, onTicketsSearchListener);
	}

	public void startTicketsSearch(SearchParams searchParams, Interceptor httpInterceptor, int searchDuration, CyvatixInnerSearchListener searchListener) {

		// Tells the previous listener it was cancelled and stops its runnables before the fields
		// below are overwritten.
		cancelCurrentSearch();

		this.searchListener = searchListener;
		searchingRunnable = new SearchingRunnable(searchParams, httpInterceptor, handler, new CyvatixInnerSearchListener() {
			// Success does not end the search: the listener stays set so the later magic-fare or
			// error callback still arrives.
			@Override
			public void onSuccess(SearchData searchData) {
				// Reads the field at call time instead of the captured parameter, so a listener
				// cleared by cancel or a terminal event gets nothing further.
				if (SearchProposalsTask.this.searchListener != null) {
					SearchProposalsTask.this.searchListener.onSuccess(searchData);
				}
			}

			@Override
			public void onProgressUpdate(int progress) {
				if (SearchProposalsTask.this.searchListener != null) {
					SearchProposalsTask.this.searchListener.onProgressUpdate(progress);
				}
			}

			@Override
			public void onCanceled() {
				cancelFutures();
				if (SearchProposalsTask.this.searchListener != null) {
					SearchProposalsTask.this.searchListener.onCanceled();
					SearchProposalsTask.this.searchListener = null;
				}
			}

			@Override
			public void onMagicFareLoaded(SearchData searchData, boolean haveMagicFareData) {
				cancelFutures();
				if (SearchProposalsTask.this.searchListener != null) {
					SearchProposalsTask.this.searchListener.onMagicFareLoaded(searchData, haveMagicFareData);
					SearchProposalsTask.this.searchListener = null;
				}
			}

			@Override
			public void onTicketCountChanged(int ticketCount, int minTicketPrice, Map<String, Double> currencyRates, boolean finalData) {
				if (SearchProposalsTask.this.searchListener != null) {
					SearchProposalsTask.this.searchListener.onTicketCountChanged(ticketCount, minTicketPrice, currencyRates, finalData);
				}
			}

			@Override
			public void onError(int errorCode, int httpErrorCode, String searchId) {
				cancelFutures();
				if (SearchProposalsTask.this.searchListener != null) {
					SearchProposalsTask.this.searchListener.onError(errorCode, httpErrorCode, searchId);
					SearchProposalsTask.this.searchListener = null;
				}
			}
		});

		// Created once and reused by later searches.
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}

		// Progress gets the caller's listener directly, not the wrapper, so only cancelling this
		// runnable silences it.
		updateProgressRunnable = new UpdateProgressRunnable(searchDuration, this.searchListener, handler);

		searchFuture = executor.submit(searchingRunnable);
		updateProgressFuture = executor.submit(updateProgressRunnable);
	}

	public void cancelCurrentSearch() {
		if (searchListener != null) {
			searchListener.onCanceled();
			searchListener = null;
		}
		cancelRunnables();
	}

	private void cancelRunnables() {
		if (searchingRunnable != null) {
			searchingRunnable.stop();
		}

		if (updateProgressRunnable != null) {
			updateProgressRunnable.cancel();
		}
	}

	/**
	 * Needs both futures set by startTicketsSearch; here it is reached only from the wrapper's
	 * callbacks. cancel(false) does not interrupt, so the tasks end through the flags set in
	 * cancelRunnables.
	 */
	private void cancelFutures() {
		searchFuture.cancel(false);
		updateProgressFuture.cancel(false);

		cancelRunnables();

		if (shutdownExecutorOnCancel) {
			shutdownExecutor();
		}
	}

	/**
	 * Blocks the calling thread until submitted tasks finish, with no practical time limit; an
	 * interrupt is re-flagged on the thread.
	 */
	private void shutdownExecutor() {
		executor.shutdown();
		try {
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
