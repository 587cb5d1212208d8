/*
 * Builds and caches a single Retrofit client for the event backend and declares its REST
 * endpoints. getService creates the RestAdapter on its first call and attaches an interceptor that
 * adds an Accept: application/json header and an HTTP Basic Authorization header to every request;
 * later calls return the same proxy. Endpoints in MEventsService come in two styles: methods that
 * take a Callback run asynchronously and report to it, while methods returning an rx Observable
 * send their request when subscribed. Many calls made for a user also pass an access token as a
 * form field or query parameter, separate from the Basic header.
 */
package de.evvenix.apps.mevents.euretina2014.networking;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public class MEventsAPI {
    public static final boolean IS_TEST_MODE = false;
    private static final String USERNAME = "YOUR_API_USERNAME";
    private static final String PASSWORD = "YOUR_API_PASSWORD";
    public static final int EVENT_ID = 2;

    public static final String TEST_DOMAIN_NAME = "http://203.0.113.10:8088/v1";
    /**
     * getService uses the system property "mevents.api" as its endpoint, DOMAIN_NAME by default.
     * Each interface path is appended to it,
     * so "/floors.json" resolves below the "/v1" prefix.
     */
    public static final String DOMAIN_NAME = "https://api.events-backend.example:443/v1";

    /**
     * Cached proxy; null until the first getService call builds it, after which every call returns
     * this same instance.
     */
    private static MEventsService service;
    public static MEventsService getService() {
        if (service != null) return service;
        RestAdapter.Builder resBuilder = new RestAdapter.Builder();
        // The property is read only while building, so changing mevents.api after the first
        // getService call does not affect the cached service.
        resBuilder.setEndpoint(System.getProperty("mevents.api", DOMAIN_NAME));
        resBuilder.setRequestInterceptor(new RequestInterceptor() {
            // Joined once per interceptor as username:password; the Base64 form below is
            // recomputed on each request from this fixed string.
            final String credentials = USERNAME + ":" + PASSWORD;
            @Override
            public void intercept(RequestFacade request) {
                // NO_WRAP keeps the encoding on one line with no trailing newline, which a header
                // value cannot contain; for example credentials a:b encode to YTpi, giving Basic
                // YTpi.
                final String authorization = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                request.addHeader("Accept", "application/json");
                request.addHeader("Authorization", authorization);
            }});
        RestAdapter resAdapter = resBuilder.build();
        // create returns a runtime proxy whose methods turn the annotations below into HTTP
        // requests against the endpoint.
        service = resAdapter.create(MEventsService.class);
        return service;
    }

    public interface MEventsService {
        /**
         * Callback<Response> hands over the raw Response, so the body is not run through the JSON
         * converter and can be read as bytes.
         */
        @GET("/events/{id}/sqlite")
        void downloadDB(@Path("id") int eventId, Callback<Response> downloadCallback);

        /**
         * Uses PUT rather than GET on the .json form of the same path; the raw Response is left
         * for the caller to parse.
         */
        @PUT("/events/{id}/sqlite.json")
        void getDBTimestamp(@Path("id") int eventId, Callback<Response> getDBTimestampCallback);

        /**
         * Both values go into the query string, e.g. eventId 2 and perPage 50 give
         * /floors.json?event_id=2&per_page=50.
         */
        @GET("/floors.json")
        void getFloorsPlans(@Query("event_id") int eventId, @Query("per_page") int perPage, Callback<JsonArray> getFloorsPlansCallback);

        @GET("/floors/{id}/rooms.json")
        void getRooms(@Path("id") int floorPlanId, Callback<JsonArray> getRoomsCallback);

        @GET("/floors/{id}/booths.json")
        void getExhibitors(@Path("id") int floorPlanId, Callback<JsonArray> getExihibitorsCallback);


        @FormUrlEncoded
        @POST("/users.json")
        Observable<JsonObject> registerUser(@Field("academic_title") String academicLevel,
                                   @Field("city") String city,
                                   @Field("country") String country,
                                   @Field("street") String address,
                                   @Field("zip") String zipCode,
                                   @Field("firstname") String firstName,
                                   @Field("surname") String lastName,
                                   @Field("password") String password,
                                   @Field("email") String email,
                                   @Field("gender") String gender,
                                   @Field("accept_message") String ifAllowToContact,
                                   @Field("email_notification") String ifReceiveNotification);

        @GET("/users/{id}.json")
        Observable<JsonObject> getUser(@Path("id") int userId);

        @GET("/resources/{id}.json")
        void getResource(@Path("id") int resourceId, Callback<JsonObject> getResourceCallback);

        @GET("/abstracts/{id}.json")
        Observable<JsonObject> getAbstract(@Path("id") int resourceId);

        @FormUrlEncoded
        @POST("/logins.json")
        Observable<JsonObject> login(@Field("email") String email, @Field("password") String password);

        /**
         * Sends the profile fields of registerUser without password and email, under the same form
         * names, as a PUT on the user's path; the raw Response goes to the callback.
         */
        @FormUrlEncoded
        @PUT("/users/{id}.json")
        void updateUser(@Path("id") int userId,
                        @Field("academic_title") String academic_title,
                        @Field("city") String city,
                        @Field("country") String country,
                        @Field("street") String street,
                        @Field("zip") String zip,
                        @Field("firstname") String firstname,
                        @Field("surname") String surname,
                        @Field("gender") String gender,
                        @Field("accept_message") String accept_message,
                        @Field("email_notification") String email_notification,
                        Callback<Response> updateUserCallBack);

        /**
         * page and per_page select one slice of the comment list; getResourceComment,
         * getCommunityStream and getMessage take the same pair.
         */
        @GET("/contentsessions/{id}/contentsessioncomments.json")
        Observable<JsonArray> getSessionComment(@Path("id") int sessionId, @Query("per_page") int perPage, @Query("page") int page);

        @GET("/resources/{id}/resourcecomments.json")
        Observable<JsonArray> getResourceComment(@Path("id") int resourceId, @Query("per_page") int perPage, @Query("page") int page);

        @FormUrlEncoded
        @POST("/resources/{id}/resourcecomments.json")
        Observable<JsonObject> postResourceComment(@Path("id") int resourceId,
                                      @Field("access_token") String accessToken,
                                      @Field("user_id") int userId,
                                      @Field("comment") String comment);

        @FormUrlEncoded
        @POST("/contentsessions/{id}/contentsessioncomments.json")
        Observable<JsonObject> postSessionComment(@Path("id") int sessionId,
                                                  @Field("access_token") String accessToken,
                                                  @Field("user_id") int userId,
                                                  @Field("comment") String comment);

        /**
         * Takes a string disable_pagination flag instead of the per_page and page parameters used
         * by the other list calls.
         */
        @GET("/favourites.json")
        Observable<JsonArray> getFavourite(@Query("event_id") int eventId,
                                               @Query("user_id") int userId,
                                               @Query("disable_pagination") String disablePagination);

        @GET("/communities.json")
        Observable<JsonArray> getCommunityStream(@Query("event_id") int eventId,
                                                 @Query("per_page") int perPage,
                                                 @Query("page") int page);

        @GET("/pushservice_messages.json")
        Observable<JsonArray> getPushServiceMessages(@Query("event_id") int eventId);

        /**
         * Registers a push token for the event and device type as form fields, and unlike most
         * POST calls here it sends no access token.
         */
        @FormUrlEncoded
        @POST("/pushservice_devices.json")
        Observable<JsonObject> pushService(@Field("event_id") int eventId,
                                              @Field("devicetype_id") int deviceTypeId,
                                              @Field("token") String pushToken);


        /**
         * A GET has no form body, so the access token travels as a query parameter here; box is
         * sent unchanged in the query string.
         */
        @GET("/users/{id}/messages.json")
        Observable<JsonArray> getMessage(@Path("id") int userId,
                                         @Query("access_token") String accessToken,
                                         @Query("per_page") int perPage,
                                         @Query("page") int page,
                                         @Query("box") String box);

        /**
         * sendMessage and replyMessage POST to the same path with the same fields; replyMessage
         * differs only by adding message_id.
         */
        @FormUrlEncoded
        @POST("/users/{id}/messages.json")
        Observable<JsonObject> sendMessage(@Path("id") int userId,
                                 @Field("access_token") String accessToken,
                                 @Field("to_user_id") int toUserId,
                                 @Field("title") String title,
                                 @Field("content") String content);



        @FormUrlEncoded
        @POST("/users/{id}/messages.json")
        Observable<JsonObject> replyMessage(@Path("id") int userId,
                                            @Field("access_token") String accessToken,
                                            @Field("to_user_id") int toUserId,
                                            @Field("title") String title,
                                            @Field("content") String content,
                                            @Field("message_id") int messageId);



        /**
         * openMessage, moveMessageToTrash and permanentDeleteMessage all PUT to the same message
         * path with token and user_id, and each adds exactly one flag field (opened, deleted or
         * permanent_deleted) whose string value the caller supplies.
         */
        @FormUrlEncoded
        @PUT("/messages/{id}.json")
        Observable<JsonObject> openMessage(@Path("id") int messageId,
                                   @Field("access_token") String accessToken,
                                   @Field("user_id") int userId,
                                   @Field("opened") String opened);

        @FormUrlEncoded
        @PUT("/messages/{id}.json")
        Observable<JsonObject> moveMessageToTrash(@Path("id") int messageId,
                                   @Field("access_token") String accessToken,
                                   @Field("user_id") int userId,
                                   @Field("deleted") String deleted);



        @FormUrlEncoded
        @PUT("/messages/{id}.json")
        Observable<JsonObject> permanentDeleteMessage(@Path("id") int messageId,
                                              @Field("access_token") String accessToken,
                                              @Field("user_id") int userId,
                                              @Field("permanent_deleted") String permanent_deleted);



        /**
         * saveContentsessionFavourite and saveResourceFavourite share one POST path; which kind of
         * favourite is meant follows only from sending contentsession_id or resource_id.
         */
        @FormUrlEncoded
        @POST("/favourites.json")
        Observable<JsonObject> saveContentsessionFavourite(@Field("access_token") String accessToken,
                                               @Field("contentsession_id") int contentSessionId,
                                               @Field("user_id") int userId);

        @FormUrlEncoded
        @POST("/favourites.json")
        Observable<JsonObject> saveResourceFavourite(@Field("access_token") String accessToken,
                                                    @Field("resource_id") int resourceId,
                                                    @Field("user_id") int userId);

        /**
         * These DELETE calls carry their arguments as query parameters instead of a form body,
         * mirroring the field names of the two save calls.
         */
        @DELETE("/favourites.json")
        Observable<JsonObject> deleteContentsessionFavourite(@Query("access_token") String accessToken,
                                               @Query("contentsession_id") int contentSessionId,
                                               @Query("user_id") int userId);

        @DELETE("/favourites.json")
        Observable<JsonObject> deleteResourceFavourite(@Query("access_token") String accessToken,
                                                    @Query("resource_id") int resourceId,
                                                    @Query("user_id") int userId);
    }


}
