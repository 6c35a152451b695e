package com.calroto.sdk.messaging;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.calroto.sdk.query.Queryable;

/**
 * Client representation of a participant who can interact within a conversation. Identities
 * carry details about the participant and can be filtered via queries.
 */
public interface Identity extends LayerObject, Queryable {
    /**
     * Returns the id which uniquely identifies this object.
     *
     * <p>Note: The id is not the same as the userId.
     * See {@link #getUserId() getUserId()}.
     *
     * @return the Identity's id.
     */
    @Override
    @NonNull
    Uri getId();

    /**
     * Immutable user id assigned to this Identity.
     *
     * @return the Identity's userId
     */
    @NonNull
    String getUserId();

    /**
     * Returns the human-readable name for this Identity.
     *
     * @return The {@code Identity}'s display name.
     */
    String getDisplayName();

    /**
     * Returns the first name for this {@code Identity}.
     *
     * @return The {@code Identity}'s first name.
     */
    String getFirstName();

    /**
     * Returns the last name for this {@code Identity}.
     *
     * @return The {@code Identity}'s last name.
     */
    String getLastName();

    /**
     * Returns the phone number for this {@code Identity}.
     *
     * @return The {@code Identity}'s phone number.
     */
    String getPhoneNumber();

    /**
     * Returns the email address for this {@code Identity}.
     *
     * @return The {@code Identity}'s email address.
     */
    String getEmailAddress();

    /**
     * Returns the avatar image url for this {@code Identity}.
     *
     * @return The {@code Identity}'s avatar url.
     */
    String getAvatarImageUrl();

    /**
     * Returns the public key for this {@code Identity}.
     *
     * @return The {@code Identity}'s public key.
     */
    String getPublicKey();

    /**
     * Returns the metadata for this {@code Identity}.
     *
     * @return The {@code Identity}'s metadata.
     */
    @NonNull
    Metadata getMetadata();

    /**
     * Start following this {@code Identity}.
     */
    void follow();

    /**
     * Stop following this {@code Identity}.
     */
    void unFollow();

    /**
     * Returns true if the current authenticated user is following the {@code Identity}.
     *
     * @return True if the current authenticated user is following this {@code Identity}.
     */
    boolean isFollowed();

    /**
     * Queryable properties. The flags are a bit set: 1 = equality, 2 = inclusion, 8 = pattern.
     */
    enum Property implements Queryable.Property {
        /**
         * Id property
         */
        ID(false, 3),
        /**
         * User id property
         */
        USER_ID(false, 3),
        /**
         * Display name property
         */
        DISPLAY_NAME(true, 11),
        /**
         * First name property
         */
        FIRST_NAME(true, 11),
        /**
         * Last name
         */
        LAST_NAME(true, 11),
        /**
         * Phone number property
         */
        PHONE_NUMBER(false, 3),
        /**
         * Email address property
         */
        EMAIL_ADDRESS(true, 11),
        /**
         * Avatar url property
         */
        AVATAR_IMAGE_URL(false, 3),
        /**
         * Public key property
         */
        PUBLIC_KEY(false, 3),
        /**
         * Is following property
         */
        FOLLOWED(false, 1),
        /**
         * Metadata property
         */
        METADATA(false, 3);
        /**
         * Sorting is set apart from the query flags; only the display, first and last name and
         * email address properties are sortable.
         */
        private final boolean sortable;
        /**
         * Bit set read by the is*Queryable checks. 11 = 8 + 2 + 1 allows pattern, inclusion and
         * equality; 3 = 2 + 1 allows equality and inclusion; 1 (FOLLOWED) allows equality only.
         */
        private final int queryFlags;

        /**
         * Flags are stored as given; bits other than 1, 2 and 8 are kept but never read.
         */
        Property(boolean sortable, int queryFlags) {
            this.sortable = sortable;
            this.queryFlags = queryFlags;
        }

        @Override
        public boolean isSortable() {
            return sortable;
        }

        @Override
        public boolean isEqualityQueryable() {
            // Each check masks a single bit, so every capability in a combined value is answered
            // on its own.
            return (queryFlags & 1) != 0;
        }

        @Override
        public boolean isRelativeQueryable() {
            // Relative comparison is refused for every property; the flags are not consulted here,
            // so no flag value can enable it.
            return false;
        }

        @Override
        public boolean isInclusionQueryable() {
            return (queryFlags & 2) != 0;
        }

        @Override
        public boolean isPatternQueryable() {
            // Only the properties built with 11 have bit 8 set, so pattern matching applies to the
            // name and email properties alone.
            return (queryFlags & 8) != 0;
        }
    }
}
