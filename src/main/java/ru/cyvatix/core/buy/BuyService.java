/*
 * Retrofit endpoint fetching BuyData for one order URL of a search, with marker and unique sent as
 * query parameters.
 */
package ru.cyvatix.core.buy;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

import ru.cyvatix.core.buy.object.BuyData;

public interface BuyService {

    @GET("/searches/{SearchId}/order_urls/{OrderURL}.json")
    Call<BuyData> getBuyData(@Path("SearchId") String searchId, @Path("OrderURL") String gateUrl, @Query("marker") String urlEncodedMarkerWithSource, @Query("unique") String gaClientId);

}
