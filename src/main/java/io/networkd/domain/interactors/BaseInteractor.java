/*
 * Base class for the domain interactors. It keeps the caller's callback and builds one UserRepo
 * for each remote base URL, plus one AtlasHandler. It offers the profile, push, news and messaging
 * operations that subclasses share. Local reads and writes go through userRepo.getLocal(), while
 * remote calls go through a repo's getCloud() and report their results to output. Several remote
 * calls take the session token from the stored user, so a user must be saved before they run.
 */
package io.networkd.domain.interactors;

import android.view.View;
import android.widget.EditText;

import io.networkd.data.UserRepo;
import io.networkd.data.storage.remote.Models;
import io.networkd.data.storage.remote.Network;
import io.networkd.domain.models.Connection;
import io.networkd.domain.models.Interest;
import io.networkd.domain.models.News;
import io.networkd.domain.models.Skill;
import io.networkd.domain.models.Study;
import io.networkd.domain.models.User;
import io.networkd.domain.models.WorkExperience;
import io.networkd.domain.vendor.layer.AtlasHandler;
import io.networkd.domain.vendor.layer.AtlasManager;
import io.networkd.presentation.utils.Utils;

import java.util.List;

/**
 * E is the payload type that Callback.onSuccess receives; subclasses that extend the raw type get
 * untyped data.
 */
public class BaseInteractor<E> {

    /**
     * Receives every cloud result started from this class. Subclasses usually keep the same object
     * in their own field with a narrower callback type, so their extra callbacks are reachable.
     */
    protected Callback<E> output;

    /**
     * Set only when the callback also implements SnackbarCallback; otherwise it stays null.
     */
    protected SnackbarCallback snackbarOutput;

    /**
     * Local storage key for the push id; savePushId and loadPushCode must use the same key to
     * round-trip the value.
     */
    public static final String PUSH_ID_KEY = "sinininteractor.push_id";

    /**
     * Repository for the app's own backend; all local storage in this class is reached through
     * this instance.
     */
    UserRepo userRepo = new UserRepo(Network.BASE_URL_NETWORKD);

    /**
     * A separate repository is needed because each UserRepo is bound to one base URL; this one
     * serves only company lookups.
     */
    UserRepo userRepoClearbit = new UserRepo(Network.BASE_URL_CLEARBIT_COMPANIES);

    /**
     * Used only for the profile lookup by email digest in CreateAccountInteractor.
     */
    UserRepo userRepoGravatar = new UserRepo(Network.BASE_URL_GRAVATAR);

    /**
     * Used only for place searches in LocationInteractor.
     */
    UserRepo userRepoGooglePlaces = new UserRepo(Network.BASE_URL_GOOGLE_PLACES);

    /**
     * Each interactor instance gets its own handler; the messaging and conversation calls here and
     * in subclasses go through it.
     */
    protected AtlasHandler atlasHandler = new AtlasHandler();

    public BaseInteractor(Callback<E> output) {
        this.output = output;
        // The instanceof check lets a single object act as both result callback and snackbar host
        // without a second constructor argument.
        if (output instanceof SnackbarCallback) {
            snackbarOutput = (SnackbarCallback) output;
        }
    }

    public User getUser() {
        return userRepo.getLocal().getUser();
    }

    public void setUser(User user) {
        userRepo.getLocal().saveUser(user);
    }

    public void clearUsers() {
        userRepo.getLocal().clearDataBase();
    }

    public void addWorkExperience(WorkExperience workExperience) {
        userRepo.getLocal().addWorkExperience(workExperience);
    }

    public void addStudy(Study study) {
        userRepo.getLocal().addStudy(study);
    }

    public void addInterest(Interest interest) {
        userRepo.getLocal().addInterest(interest);
    }

    public void addSkill(Skill skill) {
        userRepo.getLocal().addSkill(skill);
    }

    public void addConnection(Connection connection) {
        userRepo.getLocal().addConnection(connection);
    }

    public void fetchCompanies(String query) {
        userRepoClearbit.getCloud().fetchCompanies(query, output);
    }

    public void updateUser(User user) {
        // The user is serialised with toJson and authenticated with its own token, not the stored
        // user's, so the argument must already carry a valid token.
        userRepo.getCloud().updateUser(user.toJson(), user.getToken(), output);
    }

    public void authenticateLayer(User user, AtlasManager.Callback callback) {
        atlasHandler.authenticate(user, callback);
    }

    public boolean isLayerAuthenticated() {
        return atlasHandler.isAuthenticated();
    }

    public int validateEmpty(EditText... editTexts) {
        return Utils.validateEmpty(editTexts);
    }

    public String getConversationId(String[] participants) {
        return atlasHandler.getConversationId(participants);
    }

    /**
     * Returns true only when both the display name and the avatar path are non-empty. Any
     * exception while reading them, such as a null user, name, avatar or path, yields false
     * instead of propagating.
     */
    public boolean userHasBasicInfo() {
        try {
            User user = getUser();
            return !(user.getDisplayName().equals("") || user.getAvatar().getPath().equals(""));
        }
        catch (Exception e) {
            return false;
        }
    }

    public void savePushId(String pushKey) {
        userRepo.getLocal().saveWithKey(PUSH_ID_KEY, pushKey);
    }

    /**
     * Always registers the device: add is fixed to true, so this path never removes one. It needs
     * a stored user for the token.
     */
    public void registerPushDeviceOnServer(String deviceKey, String brivovanId) {
        String token = getUser().getToken();
        boolean add = true;
        userRepo.getCloud().addOrRemoveDevice(token, deviceKey, add, output, brivovanId);
    }

    public News getUpdatedNews() {
        return userRepo.getLocal().getUpdatedNews();
    }

    public String loadPushCode() {
        return userRepo.getLocal().loadWithKey(PUSH_ID_KEY);
    }

    public AtlasHandler getAtlasHandler() {
        return atlasHandler;
    }

    public void deauthenticateLayer(AtlasManager.Callback callback) {
        atlasHandler.deauthenticate(callback);
    }

    /**
     * Returns null when the callback is not a SnackbarCallback, so callers must handle a missing
     * container.
     */
    public View getContainerLayout() {
        return snackbarOutput != null ? snackbarOutput.getContainerLayout() : null;
    }

    public News getNews(String newsId) {
        return userRepo.getLocal().getNews(newsId);
    }

    public void setFirstTimeSignIn(String userId) {
        userRepo.getLocal().setFirstTimeSignIn(userId);
    }

    public boolean isFirstTimeSignIn(String userId) {
        return userRepo.getLocal().isFirstTimeSignIn(userId);
    }

    public void changePassword(String oldPassword, String newPassword) {
        userRepo.getCloud().changePassword(getUser().getToken(), oldPassword, newPassword, output);
    }

    /**
     * Result contract: success carries E, and a failure arrives either as a single message or as
     * the server's list of errors.
     */
    public interface Callback<E> {

        void onSuccess(E data);

        void onError(String error);

        void onError(List<Models.Error> errors);

    }

    public interface SnackbarCallback {
        View getContainerLayout();
    }

}
