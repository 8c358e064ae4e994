/*
 * Callbacks for one search. ErrorRunnable delivers onError, and Example treats the search as done
 * on onMagicFareLoaded, onCanceled or onError, with onSuccess arriving earlier.
 */
package ru.cyvatix.core.search.searching;

import java.util.Map;

import ru.cyvatix.core.search.object.SearchData;

/**
 * Receives the events of one ticket search, on the thread that made the SearchProposalsTask.
 */
public interface CyvatixInnerSearchListener {

	void onSuccess(SearchData searchData);

	void onProgressUpdate(int progress);

	void onCanceled();

	void onMagicFareLoaded(SearchData searchData, boolean haveMagicFareData);

	void onTicketCountChanged(int ticketCount, int minTicketPrice, Map<String, Double> currencyRates, boolean finalData);

	void onError(int errorCode, int httpErrorCode, String searchId);
}
