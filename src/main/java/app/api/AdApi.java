/*
 * Retrofit declarations for three server calls: one GET that reads an ad specification from query
 * parameters, and two form-encoded POSTs that send a log entry or a searched place. Each method
 * only returns a Call, so nothing is sent until the caller executes or enqueues it.
 */
package app.api;

import com.wellatra.mytravelnote.server.vo.AdResponse;
import com.wellatra.mytravelnote.server.vo.CommonResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's own server: affiliate ad specs (remote_aws_domain), error logs and searched places (remote_stserver).
 */
public interface AdApi {

    /**
     * Every argument goes out as a query parameter, with the int ones (day, ver, premium,
     * countrycnt) sent as decimal text; a null String argument leaves its parameter out of the
     * URL.
     */
    @GET("adspec")
    Call<AdResponse> getAdSpec(@Query("apikey") String apiKey, @Query("cc") String cc, @Query("lang") String lang,
                               @Query("day") int dayPosition, @Query("ver") int ver, @Query("os") String os,
                               @Query("similarcc") String similarCc, @Query("premium") int premium,
                               @Query("countrycnt") int countryCount, @Query("start") String startDate,
                               @Query("end") String endDate);

    @FormUrlEncoded
    @POST("log")
    Call<CommonResponse> postLog(@Field("uid") String uid, @Field("time") long time, @Field("type") String type,
                                 @Field("tag") String tag, @Field("contents") String contents,
                                 @Field("ver") String version, @Field("os") String os);

    /**
     * The coordinates are sent as their decimal text.
     */
    @FormUrlEncoded
    @POST("place")
    Call<CommonResponse> addPlace(@Field("name") String name, @Field("lat") double lat, @Field("lng") double lng,
                                  @Field("lang") String lang, @Field("cc") String deviceCountry,
                                  @Field("country") String country);
}
