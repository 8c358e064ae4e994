/*
 * Declares the two search requests that SearchDataLoader runs in sequence: a POST that submits the
 * parameters and returns a search id, then a GET for one part of the results by that id.
 */
package ru.cyvatix.core.search;

import java.util.List;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.object.SearchIdData;
import ru.cyvatix.core.search.params.SearchParams;

public interface SearchService {

	@POST("adaptors/chains/mobile_rt_search_native_format")
	Call<SearchIdData> getSearchIdData(@Body SearchParams searchParams);

	/**
	 * uuid takes the id from the POST response; random_param is whatever string the caller passes.
	 */
	@GET("searches_results_united")
	Call<List<SearchData>> getSearchResultsPart(@Query("uuid") String searchId,
	                                            @Query("random_param") String randomness);
}
