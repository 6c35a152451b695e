/*
 * Holds one conversation summary: the last message, unread count, last send time, request, block
 * and pending-delete flags, and the other participant. The participant is an inner User that adds
 * a full name and a receiver flag to Person. It is created only through generateUser, which ties
 * it to this conversation.
 */
package io.networkd.domain.models;

import java.util.Date;

public class NetworkdConversation implements ItemWithStringId {

    private String id;
    private String message;
    /**
     * A plain counter; nothing here keeps it non-negative.
     */
    private int unreadMessages;
    private boolean requested;
    private boolean block;
    /**
     * Unlike the other flags, it is explicitly initialised, to false.
     */
    private boolean toDelete = false; // this conversation is going to delete
    private User otherUser;
    private Date lastSendAt;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public boolean isRequested() {
        return requested;
    }

    public void setRequested(boolean requested) {
        this.requested = requested;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public boolean isBlock() {
        return this.block;
    }

    public Date getLastSendAt() {
        return lastSendAt;
    }

    public void setLastSendAt(Date lastSendAt) {
        this.lastSendAt = lastSendAt;
    }

    public boolean isToDelete() {
        return toDelete;
    }

    public void setToDelete(boolean toDelete) {
        this.toDelete = toDelete;
    }

    public User getOtherUser() {
        return otherUser;
    }

    /**
     * Each call discards the earlier participant and returns a new empty User for the caller to
     * fill in; getOtherUser then returns that same instance.
     */
    public User generateUser() {
        otherUser = new User();
        return otherUser;
    }

    /**
     * A non-static inner class, so each instance belongs to the conversation that created it, and
     * code outside needs a conversation instance to build one.
     */
    public class User extends Person {
        private String fullName;
        private boolean receiver; //TRUE if current user is receiver in this conversation

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public boolean isReceiver() {
            return receiver;
        }

        public void setReceiver(boolean receiver) {
            this.receiver = receiver;
        }
    }
}
