/*
 * Models a news post with header, body, author, like and reply counts, a liked flag, a position,
 * creation and last-activity dates and an update flag, and makes it Parcelable. writeToParcel
 * flattens the author into plain strings, and readFromParcel rebuilds an Author from them. Only
 * the author's display name, industry, position, company, avatar URL and id survive a parcel round
 * trip.
 */
package io.networkd.domain.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.networkd.presentation.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class News implements Parcelable, ItemWithStringId {

    private String id;
    private int likesCount;
    private int repliesCount;
    private boolean liked;
    private String header;
    private String body;
    private int position;
    private Date creationDate;
    private Date lastActivity;
    private Author user;
    private boolean update;

    /**
     * Builds an author whose id is "U" plus the news id and whose first name is "FN " plus it; for
     * example, id "7" gives "U7" and "FN 7". Both dates are set to now.
     */
    public News(String id, String header, String body) {
        this.id = id;
        this.header = header;
        this.body = body;
        user = new Author();
        user.setId("U"+id);
        user.setFirstName("FN "+id);
        lastActivity = Calendar.getInstance().getTime();
        creationDate = Calendar.getInstance().getTime();
    }

    /**
     * Leaves every field at its default, including a null author.
     */
    public News() {}

    /**
     * Called by CREATOR; the fields are read back in the order writeToParcel wrote them.
     */
    public News(Parcel in) {
        readFromParcel(in);
    }

    public Date getCreationDate() {
        return creationDate;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null author still writes all eleven strings, with empty values for the author's
        // entries, so the reader can always take a fixed-size array.
        boolean userExist = user != null;

        String userDisplayName = "";
        String userIndustry = "";
        String userPosition = "";
        String userCompany = "";
        String userAvatarUrl = "";
        String userId = "";

        if (userExist) {
            userDisplayName = user.getDisplayName();
            userIndustry = user.getIndustry();
            // The company goes in its own entry and Author.getPosition adds it again on reading, so
            // the position is the first work experience's title; without one, the author's own line.
            userPosition = user.getWorkExperiences().isEmpty() ? user.getPosition() : user.getWorkExperiences().get(0).getTitle();
            userCompany = user.getCompany();
            userId = user.getId();

            // A null avatar leaves the URL empty, yet the reader still builds a Photo from it.
            if (user.getAvatar() != null) {
                userAvatarUrl = user.getAvatar().getPath();
            }
        }

        Log.d("aapdl", (creationDate != null) + " " + (lastActivity != null));
        // The parcel holds three arrays in this order: two booleans, three ints and eleven
        // strings. readFromParcel must use the same order and sizes.
        boolean[] booleans = {
                liked,
                userExist
        };
        parcel.writeBooleanArray(booleans);

        int[] ints = {
                likesCount,
                repliesCount,
                position
        };
        parcel.writeIntArray(ints);

        // Dates travel as text at one-second precision, so milliseconds are lost after a round
        // trip.
        String[] stringsFixedSize = {
                id,
                header,
                body,
                DateUtils.getFormattedDate(creationDate, "dd/MM/yyyy HH:mm:ss"),
                DateUtils.getFormattedDate(lastActivity, "dd/MM/yyyy HH:mm:ss"),
                userDisplayName,
                userIndustry,
                userPosition,
                userCompany,
                userAvatarUrl,
                userId
        };
        parcel.writeStringArray(stringsFixedSize);
    }

    private void readFromParcel(Parcel in) {
        // Each array length must equal the length written.
        boolean[] booleans = new boolean[2];
        in.readBooleanArray(booleans);
        liked = booleans[0];

        int[] ints = new int[3];
        in.readIntArray(ints);
        likesCount = ints[0];
        repliesCount = ints[1];
        position = ints[2];

        String[] stringsFixedSize = new String[11];
        in.readStringArray(stringsFixedSize);
        id = stringsFixedSize[0];
        header = stringsFixedSize[1];
        body = stringsFixedSize[2];
        creationDate = DateUtils.convertToDateFromString(stringsFixedSize[3], "dd/MM/yyyy HH:mm:ss");
        lastActivity = DateUtils.convertToDateFromString(stringsFixedSize[4], "dd/MM/yyyy HH:mm:ss");


        // The author is always non-null after reading; when none was written, it gets only an
        // empty display name.
        user = new Author();
        if (booleans[1]) {
            user.setDisplayName(stringsFixedSize[5]);
            user.setIndustry(stringsFixedSize[6]);
            // Rebuilds the position as a single work experience holding the written title and
            // company, so Author.getPosition can combine them again.
            WorkExperience workExperience =
                    new WorkExperience(stringsFixedSize[7], stringsFixedSize[8], "", null, true, "", "");
            user.getWorkExperiences().add(workExperience);
            user.setAvatar(new Photo(stringsFixedSize[9]));
            user.setId(stringsFixedSize[10]);
        }
        else {
            user.setDisplayName("");
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Author getAuthor() {
        return user;
    }

    public String getHeader() {
        return header;
    }

    public String getBody() {
        return body;
    }

    public void setAuthor(Author author) {
        user = author;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public int getRepliesCount() {
        return repliesCount;
    }

    public void setRepliesCount(int repliesCount) {
        this.repliesCount = repliesCount;
    }

    public boolean doesUserLike() {
        return liked;
    }

    public void setUserLike(boolean liked) {
        this.liked = liked;
    }

    public Date getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(Date lastActivity) {
        this.lastActivity = lastActivity;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Required by Parcelable; it delegates to the Parcel constructor.
     */
    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    public void setCreationDate(Date date) {
        creationDate = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The update flag is not written to the parcel, so it comes back as false after a round trip.
     */
    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean updated() {
        return update;
    }
}
