/*
 * Forwards the app's remote operations to one Network object built from the base URL given to the
 * constructor. Each public method takes some mix of token, JSON body, query values and a domain
 * callback, and makes a single call to Network with them. None of these methods returns a value,
 * so results can only arrive through the callback. Four methods wrap the token in a prefix before
 * forwarding. Several others hand their arguments to Network in a different order than they
 * receive them, so each call site must be checked on its own.
 */
package io.networkd.data.storage.remote;

import android.location.Location;

import com.google.gson.JsonObject;

import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.interactors.BlockUserInteractor;
import io.networkd.domain.interactors.BlockUserListInteractor;
import io.networkd.domain.interactors.BluetoothServiceInteractor;
import io.networkd.domain.interactors.CommentsInteractor;
import io.networkd.domain.interactors.ConnectionsInteractor;
import io.networkd.domain.interactors.ConversationsInteractor;
import io.networkd.domain.interactors.CreateAccountInteractor;
import io.networkd.domain.interactors.CreateNewsInteractor;
import io.networkd.domain.interactors.DegreeInteractor;
import io.networkd.domain.interactors.FetchPersonInteractor;
import io.networkd.domain.interactors.IndustryInteractor;
import io.networkd.domain.interactors.InterestsInteractor;
import io.networkd.domain.interactors.LikesListInteractor;
import io.networkd.domain.interactors.LocationInteractor;
import io.networkd.domain.interactors.MessageListInteractor;
import io.networkd.domain.interactors.NewsBehaviorInteractor;
import io.networkd.domain.interactors.NewsInteractor;
import io.networkd.domain.interactors.ReportAbuseInteractor;
import io.networkd.domain.interactors.SignInInteractor;
import io.networkd.domain.interactors.SkillsInteractor;
import io.networkd.domain.interactors.UploadAvatarInteractor;
import io.networkd.domain.interactors.UserProfileInteractor;

import java.io.File;

public class CloudStorage {
    /**
     * The one Network instance behind every method; it is set in the constructor and never
     * reassigned here, so all calls share the base URL it was built with.
     */
    private Network network;

    /**
     * baseURL goes straight to Network with no null or format check at this level.
     */
    public CloudStorage(String baseURL) {
        network = new Network(baseURL);
    }

    /**
     * The arguments are swapped on the way through: Network.saveNews receives the JSON body first
     * and the token second, the reverse of this method's order.
     */
    public void saveNews(String token, JsonObject json, CreateNewsInteractor.Callback callback) {
        network.saveNews(json, token, callback);
    }

    /**
     * Takes no token, unlike most methods here; only the login JSON and callback are forwarded.
     */
    public void signIn(JsonObject login, SignInInteractor.Callback callback) {
        network.signIn(login, callback);
    }

    /**
     * Needs no token, only the email string and a plain BaseInteractor callback.
     */
    public void resetPassword(String email, BaseInteractor.Callback callback) {
        network.resetPassword(email, callback);
    }

    public void createAccount(JsonObject createAccount, CreateAccountInteractor.Callback callback) {
        network.createAccount(createAccount, callback);
    }

    /**
     * The callback is passed before the token, the reverse of this method's own parameter order.
     */
    public void getSuggestedInterest(String token, InterestsInteractor.Callback callback) {
        network.getSuggestedInterests(callback, token);
    }

    /**
     * The JSON comes first and the token second, in the same order Network receives them.
     */
    public void updateUser(JsonObject user, String authorizationToken, BaseInteractor.Callback callback) {
        network.updateUser(user, authorizationToken, callback);
    }

    /**
     * Forwards to Network.uploadAvatar despite this method's name; the File is handed on without
     * being opened or checked here.
     */
    public void updateAvatar(String token, File file, UploadAvatarInteractor.Callback callback) {
        network.uploadAvatar(token, file, callback);

    }

    /**
     * The argument order is kept for Network.fetchConnections. offset, limit and currentLoad are passed
     * through without any range check.
     */
    public void fetchConnections(String token, int offset, int limit, ConnectionsInteractor.Callback callback, ConnectionsInteractor.ConnectionType type, int currentLoad) {
        network.fetchConnections(token, offset, limit, callback, type, currentLoad);
    }

    /**
     * Along with acceptConversation and clearConversation, this is one of three methods whose
     * callback is typed to String.
     */
    public void requestConversation(JsonObject json, String authorizationToken, BaseInteractor.Callback<String> callback) {
        network.requestConversation(json, authorizationToken, callback);
    }

    public void fetchInterest(String token, String query, InterestsInteractor.Callback callback) {
        network.fetchInterest(token, query, callback);
    }

    /**
     * Forwards to Network.fetchSkill, whose name is singular, with token and query in the same
     * order.
     */
    public void fetchSkills(String token, String query, SkillsInteractor.Callback callback) {
        network.fetchSkill(token, query, callback);
    }

    /**
     * Takes no token; only the query text and callback reach Network.
     */
    public void fetchCompanies(String query, BaseInteractor.Callback callback) {
        network.fetchCompanies(query, callback);
    }

    public void fetchDegrees(String token, String query, DegreeInteractor.Callback callback) {
        network.fetchDegrees(token, query, callback);
    }

    public void fetchIndustry(String token, String query, IndustryInteractor.Callback callback) {
        network.fetchIndustry(token, query, callback);
    }

    /**
     * offset and limit are forwarded unchecked, after the token and news id.
     */
    public void fetchLikesList(String token, String newsId, int offset, int limit, LikesListInteractor.Callback callback) {
        network.fetchLikesList(token, newsId, offset, limit, callback);
    }

    /**
     * Takes a complete URL instead of a token or path, and passes it through unchanged.
     */
    public void requestProfile(String url, CreateAccountInteractor.Callback callback) {
        network.requestProfile(url, callback);
    }

    /**
     * No token is involved; the key string is forwarded as the second argument.
     */
    public void fetchLocations(String query, String key, LocationInteractor.Callback callback) {
        network.fetchLocations(query, key, callback);
    }

    public void acceptConversation(String messageId, JsonObject json, String token, MessageListInteractor.Callback<String> output) {
        network.acceptConversation(messageId, json, token, output);
    }

    public void removeAvatar(String token, UserProfileInteractor.Callback callback) {
        network.removeAvatar(token, callback);
    }

    public void fetchPerson(String token, String userId, FetchPersonInteractor.Callback callback) {
        network.fetchPerson(token, userId, callback);
    }

    /**
     * Paging values go through unchanged; fetchNews(t, 20, 10, cb) calls network.fetchNews(t, 20,
     * 10, cb).
     */
    public void fetchNews(String token, int offset, int limit, NewsInteractor.Callback callback) {
        network.fetchNews(token, offset, limit, callback);
    }

    /**
     * Same shape as fetchNews, with the query inserted between the token and the paging values.
     */
    public void searchNews(String token, String query, int offset, int limit, NewsInteractor.Callback callback) {
        network.searchNews(token, query, offset, limit, callback);
    }

    /**
     * The arguments are reordered: searchConnections(t, 0, 20, cb, "ann", 1) becomes
     * network.searchConnections(t, "ann", 0, 20, 1, cb).
     */
    public void searchConnections(String token, int offset, int limit, ConnectionsInteractor.Callback callback, String query, int currentLoad) {
        network.searchConnections(token, query, offset, limit, currentLoad, callback);
    }

    public void reportAbuse(String token, JsonObject jsonReport, ReportAbuseInteractor.Callback callback) {
        network.reportAbuse(token, jsonReport, callback);
    }

    public void blockUser(String token, JsonObject jsonBlock, BlockUserInteractor.Callback callback) {
        // Only this method and addOrRemoveDevice, reportBrivovanId and fetchBlockUsers add the
        // "Token " prefix here; the other methods pass the token unchanged, so adding or removing
        // the prefix must be done per method.
        String fullToken = String.format("Token %s", token);
        network.blockUser(fullToken, jsonBlock, callback);
    }

    /**
     * Unlike blockUser, the token passes through unchanged, and the list position pos is forwarded
     * with it.
     */
    public void unblockUser(String token, JsonObject jsonBlock, int pos, BlockUserListInteractor.Callback callback) {
        network.unblockUser(token, jsonBlock, pos, callback);
    }

    /**
     * Not the same as fetchBlockUsers further down, which prefixes the token and uses a
     * ConversationsInteractor callback.
     */
    public void fetchBlockedUsers(String token, BlockUserListInteractor.Callback callback) {
        network.fetchBlockedUsers(token, callback);
    }

    /**
     * As in saveNews, the JSON is passed before the token; unlikeNews does the same.
     */
    public void likeNews(String token, JsonObject json, NewsBehaviorInteractor.Callback callback) {
        network.likeNews(json, token, callback);
    }

    public void unlikeNews(String token, JsonObject json, NewsBehaviorInteractor.Callback callback) {
        network.unlikeNews(json, token, callback);
    }

    /**
     * Unlike likeNews and unlikeNews, the token goes first here.
     */
    public void deleteNews(String token, JsonObject json, NewsBehaviorInteractor.Callback callback) {
        network.deleteNews(token, json, callback);
    }


    /**
     * sendComment, unlikeComment and likeComment pass JSON first, while deleteComment passes the
     * token first.
     */
    public void sendComment(String token, JsonObject json, CommentsInteractor.Callback callback) {
        network.sendComment(json, token, callback);
    }

    public void fetchComments(String token, String newsId, int offset, int limit, CommentsInteractor.Callback callback) {
        network.fetchComments(token, newsId, offset, limit, callback);
    }


    public void unlikeComment(String token, JsonObject json, CommentsInteractor.Callback callback) {
        network.unlikeComment(json,token,callback);
    }

    public void likeComment(String token, JsonObject json, CommentsInteractor.Callback callback) {
        network.likeComment(json,token,callback);
    }

    public void deleteComment(String token, JsonObject json, CommentsInteractor.Callback callback) {
        network.deleteComment(token, json, callback);
    }

    /**
     * The callback is forwarded before brivovanId, matching this method's own parameter order.
     */
    public void addOrRemoveDevice(String token, String deviceKey, boolean addDevice, BaseInteractor.Callback callback, String brivovanId) {
        // For token "abc9" this yields "Token abc9"; a null token becomes the literal text "Token
        // null" rather than failing.
        String fullToken = String.format("Token %s", token);
        network.addOrRemoveDevice(fullToken, deviceKey, addDevice, callback, brivovanId);
    }

    /**
     * The Location object is forwarded as received, after the prefixed token and brivovanId.
     */
    public void reportBrivovanId(String token, String brivovanId, Location location, BluetoothServiceInteractor.Callback callback) {
        String fullToken = String.format("Token %s", token);
        network.reportBrivovanId(fullToken, brivovanId, location, callback);
    }

    /**
     * The JSON is passed before the token, and the String-typed callback goes last.
     */
    public void clearConversation(JsonObject json, String token, MessageListInteractor.Callback<String> callback) {
        network.clearConversation(json,token,callback);
    }

    public void fetchBlockUsers(String token, ConversationsInteractor.Callback callback) {
        String fullToken = String.format("Token %s", token);
        network.fetchBlockUsers(fullToken, callback);
    }

    /**
     * The two passwords are forwarded as plain strings; no JSON body is built at this level.
     */
    public void changePassword(String token,  String currentPassword, String newPassword, BaseInteractor.Callback callback){
        network.changePassword(token, currentPassword, newPassword, callback);
    }
}
