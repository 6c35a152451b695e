/*
 * Keeps the signed-in user, cached news items and small settings on the device. All Realm reads
 * and writes go through one Realm instance opened at construction, and each write runs between
 * beginTransaction and commitTransaction on that instance. The save methods look up an existing
 * row by key (email for users, id for news) and either change it in place or build a new object
 * and copy it in. Plain string settings go to SharedPreferences, and the first-sign-in flag goes
 * to Hawk.
 */
package io.networkd.data.storage.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.orhanobut.hawk.Hawk;

import io.networkd.data.storage.local.models.NewsRealm;
import io.networkd.data.storage.local.models.UserRealm;
import io.networkd.domain.models.Connection;
import io.networkd.domain.models.Interest;
import io.networkd.domain.models.News;
import io.networkd.domain.models.Skill;
import io.networkd.domain.models.Study;
import io.networkd.domain.models.User;
import io.networkd.domain.models.WorkExperience;
import io.networkd.presentation.MainApplication;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

public class LocalStorage {

    public static final String PREFS_NAME = "NetworkdPrefsFile";
    /**
     * The default Realm is fetched once in the constructor and used by every query and transaction
     * below, so each call on this object must come from the thread that built it.
     */
    private Realm realm;

    public LocalStorage() {
        realm = Realm.getDefaultInstance();
    }

    /**
     * Deletes every stored UserRealm in one transaction; news rows are left as they are.
     */
    public void clearDataBase() {
        RealmResults<UserRealm> realmUsers = realm.where(UserRealm.class).findAll();
        realm.beginTransaction();
        realmUsers.deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Returns the first stored user as a domain User, or null when none is stored; it does not
     * check email, so with several rows any one of them may be returned.
     */
    public User getUser() {
        RealmQuery<UserRealm> query = realm.where(UserRealm.class);
        UserRealm userRealm = query.findFirst();
        if(userRealm==null){
            Log.d("networkd", "getUser: null");
            return null;
        }
        return userRealm.toUser();
    }

    /**
     * Upserts by news id: a matching row is changed in place, otherwise a new one is created.
     */
    public void saveUpdatedNews(News news){
        RealmQuery<NewsRealm> query = realm.where(NewsRealm.class);
        query.equalTo("id", news.getId());
        NewsRealm newsRealm = query.findFirst();

        if (newsRealm != null) {
            updateNews(news, newsRealm);
        } else {
            createNews(news);
        }
    }

    private void updateNews(News news, NewsRealm newsRealm) {
        realm.beginTransaction();
        newsRealm.updateFromNews(news);
        realm.commitTransaction();
    }

    /**
     * setId runs after updateFromNews because that method never copies the id. The managed copy
     * that copyToRealm returns is not kept.
     */
    private void createNews(News news) {
        realm.beginTransaction();
        NewsRealm newsRealm = new NewsRealm();
        newsRealm.updateFromNews(news);
        newsRealm.setId(news.getId());
        realm.copyToRealm(newsRealm);
        realm.commitTransaction();
    }

    public News getNews(String id){
        RealmQuery<NewsRealm> query = realm.where(NewsRealm.class);
        query.equalTo("id", id);
        NewsRealm newsRealm = query.findFirst();
        return newsRealm == null ? null : newsRealm.toNews();
    }

    /**
     * Returns whichever NewsRealm the query finds first, with no filter, or null when none is
     * stored.
     */
    public News getUpdatedNews() {
        RealmQuery<NewsRealm> query = realm.where(NewsRealm.class);
        NewsRealm newsRealm = query.findFirst();
        return newsRealm == null ? null : newsRealm.toNews();

    }

    /**
     * Uses the same lookup as getUser but returns the managed row, so callers inside a transaction
     * can change it directly.
     */
    private UserRealm getUserRealm() {
        RealmQuery<UserRealm> query = realm.where(UserRealm.class);
        UserRealm userRealm = query.findFirst();
        if(userRealm==null){
            Log.d("networkd", "getUser: null");
            return null;
        }
        return userRealm;
    }

    /**
     * Upserts by email: a user row with the same email is updated in place, otherwise createUser
     * adds one.
     */
    public void saveUser(User user) {
        RealmQuery<UserRealm> query = realm.where(UserRealm.class);
        query.equalTo("email", user.getEmail());
        UserRealm userRealm = query.findFirst();

        if (userRealm != null) {
            updateUser(user, userRealm);
        } else {
            createUser(user);
        }
    }

    private void updateUser(User user, UserRealm userRealm) {
        realm.beginTransaction();
        Log.d("networkd", "saveUser: update");
        userRealm.updateFromUser(user, realm);
        realm.commitTransaction();
        Log.d("networkd", "update Finish");
    }

    /**
     * If copyToRealm throws a primary-key clash, the catch deletes every user row and inserts the
     * user again. The transaction begun in the try is still open at that point, so the deletes and
     * the new row are committed together.
     */
    private void createUser(User user) {
        try {
            Log.d("networkd", "saveUser: create");
            realm.beginTransaction();
            UserRealm newUser = new UserRealm();
            newUser.updateFromUser(user, realm);
            newUser.realmSet$email(user.getEmail());
            realm.copyToRealm(newUser);
            realm.commitTransaction();
        } catch (RealmPrimaryKeyConstraintException e) {
            RealmResults<UserRealm> realmUsers = realm.where(UserRealm.class).findAll();
            realmUsers.deleteAllFromRealm();
            Log.d("networkd", "saveUser: RealmPrimaryKeyConstraintException");
            UserRealm newUser = new UserRealm();
            newUser.updateFromUser(user, realm);
            newUser.realmSet$email(user.getEmail());
            realm.copyToRealm(newUser);
            realm.commitTransaction();
        }
    }

    /**
     * Appends to the first stored user inside one transaction; a user must already be stored,
     * because getUserRealm returns null otherwise.
     */
    public void addWorkExperience(WorkExperience workExperience){
        realm.beginTransaction();
        UserRealm userRealm = getUserRealm();
        userRealm.addWorkExperience(workExperience);
        realm.commitTransaction();
    }

    public void addStudy(Study study){
        realm.beginTransaction();
        UserRealm userRealm = getUserRealm();
        userRealm.addNewStudy(study);
        realm.commitTransaction();
    }

    public void addInterest(Interest interest){
        realm.beginTransaction();
        UserRealm userRealm = getUserRealm();
        userRealm.addInterest(interest);
        realm.commitTransaction();
    }

    public void addSkill(Skill skill) {
        realm.beginTransaction();
        UserRealm userRealm = getUserRealm();
        userRealm.addSkill(skill);
        realm.commitTransaction();
    }

    /**
     * Follows the same pattern as the other add methods, and has the same need for a stored user.
     */
    public void addConnection(Connection connection) {
        realm.beginTransaction();
        UserRealm userRealm = getUserRealm();
        userRealm.addConnection(connection);
        realm.commitTransaction();
    }

    /**
     * Writes into the private preferences file named by PREFS_NAME; commit writes to disk
     * synchronously before returning.
     */
    public void saveWithKey(String key, String value){
        SharedPreferences settings = MainApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // Commit the edits!
        editor.commit();
    }

    /**
     * Returns null for a key that was never saved.
     */
    public String loadWithKey(String key){
        SharedPreferences settings = MainApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }

    /**
     * The flag key is the fixed prefix joined to the user id; for example, id 42 gives
     * first_sign_in42.
     */
    public void setFirstTimeSignIn(String userId){
        String firstTimeId = "first_sign_in"+userId;
        Hawk.put(firstTimeId, true);
    }

    /**
     * Returns true until setFirstTimeSignIn has stored a value under that user's key.
     */
    public boolean isFirstTimeSignIn(String userId) {
        String firstTimeId = "first_sign_in" + userId;
        return Hawk.get(firstTimeId) == null;
    }

}
