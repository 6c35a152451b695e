/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, so Retrofit generates the
 * implementation. Each method returns a Call that does nothing until its holder executes or
 * enqueues it. Paths are relative and get resolved against the Retrofit instance's base URL; the
 * exception is requestProfile, which takes a whole URL. Most methods send the session token in the
 * Authorization header together with a JSON body or query parameters. Replies are parsed into
 * Models wrappers, domain models or raw JsonObject values.
 */
package io.networkd.data.storage.remote;

import com.google.gson.JsonObject;

import io.networkd.data.storage.remote.models.BlockUser;
import io.networkd.data.storage.remote.models.SuggestCompany;
import io.networkd.data.storage.remote.models.SuggestItem;
import io.networkd.domain.models.Comment;
import io.networkd.domain.models.Connection;
import io.networkd.domain.models.Interest;
import io.networkd.domain.models.News;
import io.networkd.domain.models.Person;
import io.networkd.domain.models.Skill;
import io.networkd.domain.models.User;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Package-private, so only classes in io.networkd.data.storage.remote can reference these calls.
 */
interface NetworkdAPI {
    /**
     * Like signIn, sends no Authorization header, so no token is needed to make the call.
     */
    @POST("users/create/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse<User>> createAccount(@Body JsonObject createAccount);

    @POST("news/create/")
    Call<Models.BasicDataResponse<News>> createNews(@Header("Authorization") String token, @Body JsonObject news);

    /**
     * The email goes into the URL query string as email=..., with no body and no token header.
     */
    @GET("users/reset/")
    Call<Models.BasicResponse> resetPassword(@Query("email") String email);

    /**
     * Both passwords travel inside the one JSON body, with the token in the header.
     */
    @POST("users/change_password/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicResponse> changePassword(@Header("Authorization") String token, @Body JsonObject passwords);

    @POST("users/login/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse<User>> signIn(@Body JsonObject login);

    @GET("interests/defaults/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse<List<Interest>>> getSuggestedInterests(@Header("Authorization") String token);


    @POST("users/update/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse<User>> updateUser(@Header("Authorization") String token, @Body JsonObject jsonObject);

    /**
     * Retrofit places the part name inside the Content-Disposition header, so this string yields
     * name="path"; filename="avatar.png" for the uploaded body.
     */
    @Multipart
    @POST("users/avatar/")
    Call<Models.BasicDataResponse<User>> uploadAvatar(@Header("Authorization") String token, @Part("path\"; filename=\"avatar.png") RequestBody body);

    /**
     * The reply's data is a ConversationURL holder rather than a domain model.
     */
    @POST("layer/create/")
    Call<Models.BasicDataResponse<Models.ConversationURL>> requestConversation(@Header("Authorization") String token, @Body JsonObject jsonObject);

    @POST("layer/conv_accepted/")
    Call<Models.BasicResponse> acceptConversation(@Header("Authorization") String token, @Body JsonObject body);

    @POST("users/remove_avatar/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicResponse> removeAvatar(@Header("Authorization") String token);

    /**
     * Sends the target user's id as the user_id query parameter next to the caller's token.
     */
    @GET("users/info")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse<Person>> fetchPerson(@Header("Authorization") String token, @Query("user_id") String userId);

    @GET
    Call<JsonObject> requestProfile(@Url String url);

    /**
     * Ints are written as decimal query values: offset 20 and limit 10 request
     * news/recents/?offset=20&limit=10.
     */
    @GET("news/recents/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse<List<News>>> fetchNews(@Header("Authorization") String token, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Sends only the text parameter; no offset or limit is part of this request.
     */
    @GET("news/search/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse<List<News>>> searchNews(@Header("Authorization") String token, @Query("text") String query);

    /**
     * type is a plain string query value next to the paging values.
     */
    @GET("connections/list/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse<List<Connection>>> fetchConnections(@Header("Authorization") String token, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type);

    /**
     * Like searchNews, sends only text, with no paging parameters.
     */
    @GET("connections/search/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse<List<Connection>>> searchConnections(@Header("Authorization") String token, @Query("text") String query);

    /**
     * Uses the raw BasicDataResponse type, so data carries no declared element type.
     */
    @POST("abuses/report/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse> reportAbuse(@Header("Authorization") String token, @Body JsonObject jsonObject);

    @POST("layer/block_user/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse> blockUser(@Header("Authorization") String token, @Body JsonObject jsonObject);

    /**
     * Separate from fetchBlockUsers below: this path returns PersonBasicInfoItem wrappers, while
     * layer/block_list returns BlockUser models.
     */
    @GET("layer/block_users/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse<List<Models.PersonBasicInfoItem>>> fetchBlockedUsers(@Header("Authorization") String token);

    /**
     * likeNews and unlikeNews parse the reply's data as a single News object.
     */
    @POST("news/like/")
    Call<Models.BasicDataResponse<News>> likeNews(@Header("Authorization") String token, @Body JsonObject jsonObject);

    @POST("news/unlike/")
    Call<Models.BasicDataResponse<News>> unlikeNews(@Header("Authorization") String token, @Body JsonObject jsonObject);

    /**
     * Returns only the base reply, with no data payload.
     */
    @POST("news/remove/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicResponse> removeNews(@Header("Authorization") String authorization, @Body JsonObject jsonObject);

    @POST("news/comment/")
    Call<Models.BasicDataResponse<Comment>> createComment(@Header("Authorization") String token, @Body JsonObject jsonObject);

    /**
     * Combines a news_id filter with offset and limit paging.
     */
    @GET("news/comments/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse<List<Comment>>> fetchComments(@Header("Authorization") String token, @Query("news_id") String newsId, @Query("offset") int offset, @Query("limit") int limit);

    @POST("news/unlike_comment/")
    Call<Models.BasicDataResponse<Comment>> unlikeComment(@Header("Authorization") String headerToken, @Body JsonObject jsonObject);

    @POST("news/like_comment/")
    Call<Models.BasicDataResponse<Comment>> likeComment(@Header("Authorization") String headerToken, @Body JsonObject jsonObject);

    @POST("news/remove_comment/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicResponse> removeComment(@Header("Authorization") String authorization, @Body JsonObject jsonObject);

    @GET("interests/search/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse<List<Interest>>> fetchInterest(@Header("Authorization") String token, @Query("text") String query);

    @GET("skills/search/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse<List<Skill>>> fetchSkill(@Header("Authorization") String token, @Query("text") String query);


    /**
     * Sends no token, uses a path without a trailing slash, and parses the reply as a bare JSON
     * array instead of a BasicDataResponse wrapper.
     */
    @GET("suggest")
    Call<List<SuggestCompany>> fetchCompanies(@Query("query") String query);

    @GET("educations/search/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse<List<SuggestItem>>> fetchDegrees(@Header("Authorization") String token, @Query("text") String query);

    @GET("users/industry/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse<List<SuggestItem>>> fetchIndustry(@Header("Authorization") String token, @Query("text") String query);

    @GET("news/likes_owner/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse<List<Models.PersonItem>>> fetchLikesList(@Header("Authorization") String token, @Query("news_id") String newsId, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * All three values, including the key, go in the query string, and the reply stays an unparsed
     * JsonObject.
     */
    @GET("json")
    Call<JsonObject> fetchLocations(@Query("input") String query, @Query("geocode") String geocode, @Query("key") String apiKey);

    /**
     * registerDevice and removeDevice share the same header and body shape and differ only in
     * path.
     */
    @POST("users/register_device/")
    Call<Models.BasicDataResponse> registerDevice(@Header("Authorization") String token, @Body JsonObject jsonObject);

    @POST("users/remove_device/")
    Call<Models.BasicDataResponse> removeDevice(@Header("Authorization") String token, @Body JsonObject jsonObject);

    /**
     * The reply's data is parsed as a Person.
     */
    @POST("connections/report/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse<Person>> reportBrivovanId(@Header("Authorization") String token, @Body JsonObject jsonObject);

    @POST("connections/reset/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicResponse> resetConnection(@Header("Authorization") String token, @Body JsonObject jsonObject);

    @GET("layer/block_list/")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Models.BasicDataResponse<List<BlockUser>>> fetchBlockUsers(@Header("Authorization") String token);
}
