/*
 * Declares the REST endpoints of the backend as a Retrofit interface, one method per call, each
 * returning a Call that sends nothing until it is executed or enqueued. Paths without a leading
 * slash are resolved relative to the base URL's path, while paths starting with "/" replace that
 * path and keep only its host. Fixed filters, ordering and limits sit in the annotation strings,
 * and @Query arguments are appended after them. Request bodies are serialized by the converter the
 * Retrofit instance is built with, and methods declared with Call<Void> ignore any response body.
 */
package com.lanvaria.myseryshop492187.network;

import com.lanvaria.myseryshop492187.models.Ads;
import com.lanvaria.myseryshop492187.models.Campain;
import com.lanvaria.myseryshop492187.models.Commune;
import com.lanvaria.myseryshop492187.models.Country;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.Order;
import com.lanvaria.myseryshop492187.models.Ranking;
import com.lanvaria.myseryshop492187.models.ReportMission;
import com.lanvaria.myseryshop492187.models.ShopperSchedule;
import com.lanvaria.myseryshop492187.models.TOC;
import com.lanvaria.myseryshop492187.models.TrackEvent;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.models.Wallet;
import com.lanvaria.myseryshop492187.models.pushmessage.PushMessage;
import com.lanvaria.myseryshop492187.models.request.AudioRecordsURL;
import com.lanvaria.myseryshop492187.models.request.CommunicationTokenRequest;
import com.lanvaria.myseryshop492187.models.request.CompletedMission;
import com.lanvaria.myseryshop492187.models.request.CreateOrderRequest;
import com.lanvaria.myseryshop492187.models.request.FaceVsDocTOC;
import com.lanvaria.myseryshop492187.models.request.FaceVsFaceTOC;
import com.lanvaria.myseryshop492187.models.request.FormRequest;
import com.lanvaria.myseryshop492187.models.request.ImageProfileRequest;
import com.lanvaria.myseryshop492187.models.request.PatchUserAccountDataRequest;
import com.lanvaria.myseryshop492187.models.request.PatchUserBasicDataRequest;
import com.lanvaria.myseryshop492187.models.request.PatchUserPersonalDataRequest;
import com.lanvaria.myseryshop492187.models.request.SMUCountersRequest;
import com.lanvaria.myseryshop492187.models.request.SMUFinishNotificationRequest;
import com.lanvaria.myseryshop492187.models.request.ShopperScheduleRequest;
import com.lanvaria.myseryshop492187.models.request.SignPDFTOC;
import com.lanvaria.myseryshop492187.models.request.UpdateGpsPermissionsRequest;
import com.lanvaria.myseryshop492187.models.request.UpdateHeadquarterRequest;
import com.lanvaria.myseryshop492187.models.request.UpdatePhoneNumberRequest;
import com.lanvaria.myseryshop492187.models.request.UpdateTermsRequest;
import com.lanvaria.myseryshop492187.models.responses.ShopperScheduleResponse;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RetrofitAPI {
    /**
     * The page and perPage arguments are appended to the fixed without_interested_missions flag,
     * giving for example ?without_interested_missions=true&page=2&perPage=20.
     */
    @GET("api/missions?without_interested_missions=true")
    Call<List<Mission>> getMissions(@Query("page") int page, @Query("perPage") int perPage);

    @GET("api/campains")
    Call<List<Campain>> getCampains(@Query("show_description") boolean state, @Query("missions_in_campains") boolean missionsFlag);

    /**
     * Same endpoint as getCampains, with the device position added as lat and long.
     */
    @GET("api/campains")
    Call<List<Campain>> getCampainsByAddress(@Query("show_description") boolean state, @Query("missions_in_campains") boolean missionsFlag, @Query("lat") double latitude, @Query("long") double longitude);

    @GET("api/my/missions?show_interested_missions=true&order=true")
    Call<List<Mission>> getMyMissions(@Query("page") int page, @Query("perPage") int perPage);

    /**
     * The q[...] filter excludes missions in the taken, initial and collecting_stakeholders
     * states, and limit=100 is sent alongside the page arguments.
     */
    @GET("api/my/missions?q[ov_state_not_in]=taken,initial,collecting_stakeholders&order=true&limit=100")
    Call<List<Mission>> getMyMissionsHistory(@Query("page") int page, @Query("perPage") int perPage);

    /**
     * The kind argument is passed through as-is; together with getMissionsAvaliableToExchange it
     * lists missions in process versus approved missions of that kind.
     */
    @GET("api/my/missions?show_in_process_missions=true&order=true")
    Call<List<Mission>> getMissionsExchanging(@Query("kind") String kind);

    @GET("api/my/missions?q[state_eq]=approved&order=true")
    Call<List<Mission>> getMissionsAvaliableToExchange(@Query("kind") String kind);

    /**
     * Limited to geo campaigns, at most 60 results, excluding approved missions, around the given
     * coordinates.
     */
    @GET("api/missions?q[ov_campain_type_eq]=geo&limit=60&without_interested_missions=true&q[ov_state_not_in]=approved")
    Call<List<Mission>> getMissionsByAddress(@Query("lat") double latitude, @Query("long") double longitude);

    /**
     * The campaign id fills the path segment, and only missions in the initial or
     * collecting_stakeholders states are requested, up to 50.
     */
    @GET("api/campains/{id}/missions?q[ov_state_in]=initial,collecting_stakeholders&limit=50")
    Call<List<Mission>> getMissionsByCampain(@Path("id") int id, @Query("lat") double latitude, @Query("long") double longitude);

    @GET("api/my/missions?q[ov_state_not_in]=approved,cancelled,completed,disapproved,revised&order_by_relevance=true")
    Call<List<Mission>> getMyMissionsAvailables();

    /**
     * This endpoint sends the longitude as lng, whereas the other position queries use long.
     */
    @GET("api/my/missions?q[ov_state_not_in]=approved,cancelled,completed,disapproved,revised&show_interested_missions=true")
    Call<List<Mission>> getMyMissionsAvailablesGeoLocacated(@Query("lat") double latitude, @Query("lng") double longitude);

    @GET("api/missions")
    Call<List<Mission>> getMissingMissions();

    /**
     * When aggregateInformation is true, aggregate_information=true is sent alongside the mission
     * id.
     */
    @GET("api/missions/{id}")
    Call<Mission> getMission(@Path("id") String missionId, @Query("aggregate_information") boolean aggregateInformation);

    @GET("api/me")
    Call<User> getMe(@Query("show_payment") boolean showPayment);

    /**
     * The four code-request methods differ only in the endpoint (confirmation or reactivation) and
     * the source flag (sms or call); each sends the cellphone as a query parameter.
     */
    @POST("api/me/request_confirmation_code?source=sms")
    Call<User> setPhoneNumber(@Query("cellphone") String cellphone);

    @POST("api/me/request_reactivation_code?source=sms")
    Call<User> reactivationSMS(@Query("cellphone") String cellphone);

    @POST("api/me/request_confirmation_code?source=call")
    Call<User> confirmationByCall(@Query("cellphone") String cellphone);

    @POST("api/me/request_reactivation_code?source=call")
    Call<User> reactivationByCall(@Query("cellphone") String cellphone);

    /**
     * The codes are checked with GET and passed in the query string, as confirmation_token or
     * reactivation_token.
     */
    @GET("api/me/validate_confirmation_code")
    Call<User> setConfirmationCode(@Query("confirmation_token") String confirmationToken);

    @GET("api/me/validate_reactivation_code")
    Call<User> validateReactivationSMS(@Query("reactivation_token") String reactivationToken);

    @POST("api/me/rupload_profile_image")
    Call<User> setImageProfile(@Body ImageProfileRequest body);

    /**
     * The api/me PATCH methods here and further down share one endpoint; each sends its own
     * request type as the body, so the body type decides which user fields are sent.
     */
    @PATCH("api/me")
    Call<User> setPersonalSettings(@Body() PatchUserPersonalDataRequest patchUserPersonalDataRequest);

    @PATCH("api/me")
    Call<User> setBasicSettings(@Body() PatchUserBasicDataRequest patchUserBasicDataRequest);

    @PATCH("api/me")
    Call<User> setAccountSettings(@Body() PatchUserAccountDataRequest patchUserAccountDataRequest);

    @GET("api/countries")
    Call<List<Country>> getCountries();

    @GET("api/communes")
    Call<List<Commune>> getcommunes(@Query("country_id") int country_id);

    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

    @GET("api/internal_ads")
    Call<List<Ads>> getAds();

    @PUT("api/missions/{id}/reset")
    Call<Mission> leftMission(@Path("id") String idMission, @Query("alert_id") String alertId);

    /**
     * The leading slash resolves the path from the host root, not under the base URL's path.
     */
    @PUT("/api/missions/{missionId}/interested_in")
    Call<Void> applyMission(@Path("missionId") String idMission);

    /**
     * The method argument fills the last path segment, so one declaration covers every mission
     * action whose endpoint has this shape.
     */
    @PUT("/api/missions/{missionId}/{method}")
    Call<Mission> putMission(@Path("missionId") String idMission, @Path("method") String method);

    @POST("api/campains/{id}/missions")
    Call<Mission> takeMission(@Path("id") int id);

    @POST("/api/alerts/wrong_address")
    Call<ReportMission> reportMission(@Query("mission_id") String missionId, @Query("reason") String reason);

    /**
     * Form-encoded, so the email and password go in the body as session[email] and
     * session[password].
     */
    @FormUrlEncoded
    @POST("/api/sessions")
    Call<User> login(@Field("session[email]") String email, @Field("session[password]") String password);

    /**
     * Same endpoint as login, but a fixed X-Auth-Platform header marks a token login, and the
     * token is sent in place of the password.
     */
    @FormUrlEncoded
    @POST("/api/sessions")
    @Headers("X-Auth-Platform: facebook")
    Call<User> loginFb(@Field("session[email]") String email, @Field("session[token]") String token);

    @GET("api/bank/names")
    Call<List<String>> getBankNames();

    @GET("api/phone_company/names")
    Call<List<String>> getPhoneCompanyNames();

    @GET("api/bank/accounTypes")
    Call<List<String>> getBankAccounTypes();

    /**
     * The fixed limits request 20 entries around the user and the top 3 of the podium.
     */
    @GET("api/ranking/me?limit=20")
    Call<List<Ranking>> getRanking();

    @GET("api/ranking?limit=3")
    Call<List<Ranking>> getPodium();

    /**
     * completedMission, sendAudioUrls and SMUMissionCounters all PUT to the same mission URL and
     * differ only in their body type; sendAudioUrls takes its arguments in the opposite order.
     */
    @PUT("/api/missions/{missionId}")
    Call<Void> completedMission(@Path("missionId") String id, @Body() CompletedMission data);

    @PUT("/api/missions/{missionId}")
    Call<Void> sendAudioUrls(@Body() AudioRecordsURL body, @Path("missionId") String idMission);

    /**
     * The X-Action: bulk header goes with a list body, so several form responses are posted in one
     * request.
     */
    @Headers("X-Action: bulk")
    @POST("/api/missions/{missionId}/responses")
    Call<Void> sendForm(@Body() ArrayList<FormRequest> body, @Path("missionId") String idMission);

    /**
     * The mission id is sent as a query parameter beside the document id, and the body is returned
     * raw for saving.
     */
    @GET("api/documents/{id}")
    Call<ResponseBody> downloadDocument(@Path("id") String documentId, @Query("mission_id") String missionId);

    @POST("api/shopper_schedules")
    Call<ShopperScheduleResponse> createShopperSchedule(@Body ShopperScheduleRequest shopperSchedule);

    @GET("api/shopper_schedules")
    Call<List<ShopperSchedule>> getShopperSchedules(@Query("shopper_id") Integer shopperId);

    /**
     * Deletes one schedule by id; no response body is read.
     */
    @DELETE("api/shopper_schedules/{scheduleId}")
    Call<Void> removeShopperSchedule(@Path("scheduleId") Integer scheduleId);

    @POST("api/my/events")
    Call<Void> trackEvent(@Body TrackEvent track);

    @GET("api/campains/{id}?show_description=true")
    Call<Campain> getCampain(@Path("id") int id);

    @PUT("/api/headquarters/{headquarter_id}")
    Call<Void> updateHeadquarter(@Path("headquarter_id") int headquarterId, @Body UpdateHeadquarterRequest headquarter);

    @GET("api/my/notifications")
    Call<List<PushMessage>> getNotifications();

    @PUT("/api/missions/{missionId}")
    Call<Void> SMUMissionCounters(@Path("missionId") String missionId, @Body SMUCountersRequest smuCountersRequest);

    @POST("api/agent_pro/postulations")
    Call<Void> proAgentPostulation();

    @POST("api/notifications")
    Call<Void> SMUFinishNotification(@Body SMUFinishNotificationRequest smuFinishNotificationRequest);

    @GET("api/third_party/toc/status")
    Call<TOC> statusTOC();

    /**
     * signPDFTOC and faceVsDocTOC attach mission_id as a query parameter, while faceVsFaceTOC
     * sends only its body.
     */
    @POST("api/third_party/toc/sign_pdf")
    Call<TOC> signPDFTOC(@Body SignPDFTOC signPDFTOC, @Query("mission_id") String missionId);

    @POST("api/orders")
    Call<Order> createOrder(@Body CreateOrderRequest createOrderRequest);

    /**
     * Orders are filtered by the kind string, passed through unchanged.
     */
    @GET("api/orders")
    Call<List<Order>> getOrders(@Query("kind") String kind);

    @GET("api/my/wallet")
    Call<List<Wallet>> getWallets();

    @POST("api/third_party/toc/face_vs_doc")
    Call<TOC> faceVsDocTOC(@Body FaceVsDocTOC body, @Query("mission_id") String missionId);

    @POST("api/third_party/toc/face_vs_face")
    Call<TOC> faceVsFaceTOC(@Body FaceVsFaceTOC body);

    @PATCH("api/me")
    Call<User> setCommunicationToken(@Body CommunicationTokenRequest body);

    @PATCH("api/me")
    Call<User> updateTerms(@Body UpdateTermsRequest body);

    @PATCH("api/me")
    Call<User> updateGpsPermissions(@Body UpdateGpsPermissionsRequest body);

    @PATCH("api/me")
    Call<User> updatePhoneNumber(@Body UpdatePhoneNumberRequest body);
}
