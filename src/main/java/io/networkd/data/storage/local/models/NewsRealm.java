/*
 * Caches the changing state of a news item, keyed by news id: like and reply counts, position, the
 * liked flag and two timestamps. Dates are stored as text in the dd/MM/yyyy HH:mm:ss pattern and
 * parsed back with the same pattern in toNews. Unlike the other models it has no generated local
 * key, so the id must be set on its own through setId.
 */
package io.networkd.data.storage.local.models;

import io.networkd.domain.models.News;
import io.networkd.presentation.utils.DateUtils;
import io.realm.NewsRealmRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class NewsRealm extends RealmObject implements NewsRealmRealmProxyInterface {
    /**
     * This is the primary key; updateFromNews never writes it, so updating an existing row leaves
     * its key as it was.
     */
    @PrimaryKey
    private String id;
    private int likesCount;
    private int repliesCount;
    /**
     * Both date strings have whole-second precision, so a time with milliseconds comes back from
     * toNews cut down to the second.
     */
    private String lastActivity;
    private String creationDate;
    private int position;
    private boolean liked;

    public NewsRealm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * LocalStorage calls this only on a new unmanaged object, before copyToRealm.
     */
    public void setId(String id) {
        realmSet$id(id);
    }

    /**
     * Copies every field except the id and turns each date into text with the shared pattern.
     */
    public void updateFromNews(News news) {
        realmSet$likesCount(news.getLikesCount());
        realmSet$repliesCount(news.getRepliesCount());
        realmSet$lastActivity(DateUtils.getFormattedDate(news.getLastActivity(), "dd/MM/yyyy HH:mm:ss"));
        realmSet$creationDate(DateUtils.getFormattedDate(news.getCreationDate(), "dd/MM/yyyy HH:mm:ss"));
        realmSet$position(news.getPosition());
        realmSet$liked(news.doesUserLike());
    }

    /**
     * Parses both date strings with the same pattern used when writing them, so the two must stay
     * in step.
     */
    public News toNews(){
        News news = new News();
        news.setId(realmGet$id());
        news.setLikesCount(realmGet$likesCount());
        news.setRepliesCount(realmGet$repliesCount());
        news.setLastActivity(DateUtils.convertToDateFromString(realmGet$lastActivity(), "dd/MM/yyyy HH:mm:ss"));
        news.setCreationDate(DateUtils.convertToDateFromString(realmGet$creationDate(), "dd/MM/yyyy HH:mm:ss"));
        news.setPosition(realmGet$position());
        news.setUserLike(realmGet$liked());
        return news;
    }

    @Override
    public String realmGet$creationDate() {
        return creationDate;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$lastActivity() {
        return lastActivity;
    }

    @Override
    public boolean realmGet$liked() {
        return liked;
    }

    @Override
    public int realmGet$likesCount() {
        return likesCount;
    }

    @Override
    public int realmGet$position() {
        return position;
    }

    @Override
    public int realmGet$repliesCount() {
        return repliesCount;
    }

    @Override
    public void realmSet$creationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$lastActivity(String lastActivity) {
        this.lastActivity = lastActivity;
    }

    @Override
    public void realmSet$liked(boolean liked) {
        this.liked = liked;
    }

    @Override
    public void realmSet$likesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    @Override
    public void realmSet$position(int position) {
        this.position = position;
    }

    @Override
    public void realmSet$repliesCount(int repliesCount) {
        this.repliesCount = repliesCount;
    }
}
