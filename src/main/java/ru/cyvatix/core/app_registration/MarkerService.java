/*
 * Retrofit endpoints for install registration, both decoding into MarkerData: a POST with the
 * params as a JSON body, and a GET keyed by token.
 */
package ru.cyvatix.core.app_registration;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import ru.cyvatix.core.app_registration.object.MarkerData;
import ru.cyvatix.core.app_registration.params.AppRegistrationParams;

public interface MarkerService {

    @POST("/mobile_app_installations.json")
    Call<MarkerData> registerApplicationInstall(@Body AppRegistrationParams params);

    /**
     * Shares the POST method's name; Java picks this overload by its two String arguments.
     */
    @GET("/mobile_app_installations/{token}/update_from_ad_network")
    Call<MarkerData> registerApplicationInstall(@Path("token") String token, @Query("marker") String referrerParam);

}
