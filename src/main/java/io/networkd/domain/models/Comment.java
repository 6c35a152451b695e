/*
 * Holds one comment: its id, message, creation date, author, like count and a liked flag.
 */
package io.networkd.domain.models;

import java.util.Date;

public class Comment implements ItemWithStringId {

    private String id;
    private int likesCount;
    private boolean liked;
    private String message;
    private Date creationDate;
    private Author user;

    /**
     * The count is stored in likesCount, and the field named user is what getAuthor and setAuthor
     * expose.
     */
    public int getLikes() {
        return likesCount;
    }

    public void setLikes(int likes) {
        likesCount = likes;
    }

    public String getMessage() {
        return message;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Author getAuthor() {
        return user;
    }

    public void setAuthor(Author author) {
        user = author;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean doesUserLikeComment() {
        return liked;
    }
}
