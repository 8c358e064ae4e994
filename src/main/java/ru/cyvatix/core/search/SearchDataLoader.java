/*
 * Runs the two blocking steps of a search: posting the parameters to obtain a search id, then
 * fetching one part of the results for that id. Each step builds a fresh service, turns I/O
 * failures into ConnectionException and treats any status other than 200 as an error, first
 * recording it through the static last-status setter on SearchProposalsTask. The result step maps
 * error statuses to distinct exception types.
 */
package ru.cyvatix.core.search;

import android.content.Context;

import com.squareup.okhttp.Interceptor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Random;

import retrofit.Response;

import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.http.exception.ConnectionException;
import ru.cyvatix.core.http.exception.NoResultsFoundException;
import ru.cyvatix.core.http.exception.ServerException;
import ru.cyvatix.core.http.exception.WrongSignatureException;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.object.SearchIdData;
import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.core.search.searching.SearchProposalsTask;

public class SearchDataLoader {
	/**
	 * Statuses 404 and 400 both mean the search found nothing.
	 */
	private static final int[] noResultCodes = {HttpURLConnection.HTTP_NOT_FOUND, HttpURLConnection.HTTP_BAD_REQUEST};

	public SearchIdData loadSearchIdData(SearchParams searchParams,
	                                     Interceptor logInterceptor) throws ConnectionException, ServerException {
		Response<SearchIdData> response;
		try {
			SearchService searchService = SearchApi.getService(searchParams.getContext(),
					SearchApi.TYPE_SEARCH_ID,
					logInterceptor);
			// execute() blocks the calling thread until a response arrives or an I/O error occurs.
			response = searchService.getSearchIdData(searchParams).execute();
		} catch (IOException e) {
			throw new ConnectionException(e);
		}
		int statusCode = response.code();
		if (!isSuccessStatus(statusCode)) {
			SearchProposalsTask.setLastSearchStatusCode(String.valueOf(statusCode));
			// Every non-200 status, including other 2xx codes, ends here with an empty message and
			// the status code.
			throw new ServerException("", statusCode);
		}
		return response.body();
	}

	public List<SearchData> loadSearchDataParts(Context context, Interceptor logInterceptor, SearchIdData searchIdData)
			throws ServerException, WrongSignatureException, NoResultsFoundException, ConnectionException, ApiException {
		Response<List<SearchData>> response;
		try {
			SearchService searchService = SearchApi.getService(context,
					SearchApi.TYPE_SEARCH_DATA,
					logInterceptor);
			response = searchService.getSearchResultsPart(searchIdData.getSearchId(),
					generateRandomString(8)).execute();
		} catch (IOException e) {
			throw new ConnectionException(e);
		}
		int statusCode = response.code();
		if (!isSuccessStatus(statusCode)) {
			SearchProposalsTask.setLastSearchStatusCode(String.valueOf(statusCode));
			// throwForStatus always throws, so the body is read only after status 200.
			throwForStatus(statusCode, searchIdData.getSearchId());
		}
		return response.body();
	}

	private void throwForStatus(int httpStatus, String searchId) throws WrongSignatureException,
			NoResultsFoundException, ApiException {
		// Checked in order: 403 gives WrongSignatureException, 404 or 400 give
		// NoResultsFoundException, and anything else gives ApiException; each carries the search
		// id and the status.
		if (isSignatureError(httpStatus)) {
			throw new WrongSignatureException(searchId, httpStatus);
		}
		if (isNoResultsCode(httpStatus)) {
			throw new NoResultsFoundException(searchId, httpStatus);
		}
		throw new ApiException(searchId, httpStatus);
	}

	private boolean isSuccessStatus(int httpStatus) {
		return httpStatus == HttpURLConnection.HTTP_OK;
	}

	private boolean isSignatureError(int httpStatus) {
		return httpStatus == HttpURLConnection.HTTP_FORBIDDEN;
	}

	private boolean isNoResultsCode(int httpStatus) {
		for (int noResultsCode : noResultCodes) {
			if (httpStatus == noResultsCode) {
				return true;
			}
		}
		return false;
	}

	private String generateRandomString(int length) {
		final String ALPHABET = "abcdefghijklmnopqrstuvwxyz";
		Random rnd = new Random();

		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(ALPHABET.charAt(rnd.nextInt(ALPHABET.length())));
		}
		return sb.toString();
	}
}
