/*
 * Tests the comments screen for one news item: listing and sending comments, liking comments and
 * the news, deleting and reporting, and showing a news item that arrives through a Parcel. setUp
 * has Ann post the news "Jobs" with one comment and then signs Bob in, so every test acts as Bob
 * on Ann's thread. The helpers fetch the feed and comments straight from the server, so assertions
 * compare the screen with the server state. `open` starts the activity with the feed's top news
 * item and waits until the list holds every row, with the news as its header.
 */
package io.networkd.presentation.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import io.networkd.Backend;
import io.networkd.R;
import io.networkd.domain.interactors.CommentsInteractor;
import io.networkd.domain.interactors.CreateNewsInteractor;
import io.networkd.domain.interactors.NewsInteractor;
import io.networkd.domain.models.Comment;
import io.networkd.domain.models.News;
import io.networkd.domain.models.User;
import io.networkd.domain.models.WorkExperience;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // the news and a few comments on one screen
public class CommentsActivityTest {

    /**
     * Set by `open`, or directly in the parcel test.
     */
    private CommentsActivity activity;
    private ListView list;

    /** Ann's news with her comment "First!"; Bob is signed in. */
    @Before
    public void setUp() {
        Backend.start();
        // Ann must be the stored user while the news and comment are created, because both
        // interactors act as the stored user.
        Backend.signUp("Ann", "Other");
        News news = saveNews("Jobs");
        Backend.Recorder<CommentsInteractor.Callback> sent = new Backend.Recorder<>(CommentsInteractor.Callback.class);
        new CommentsInteractor(sent.callback).sendComment(news.getId(), "First!");
        sent.await("onCommentSend");
        // Signing Bob up last switches the stored user, so the tests act as Bob.
        Backend.signUp("Bob", "Me");
    }

    private static News saveNews(String title) {
        Backend.Recorder<CreateNewsInteractor.Callback> saved = new Backend.Recorder<>(CreateNewsInteractor.Callback.class);
        new CreateNewsInteractor(saved.callback).saveNews(title, "Body");
        // The first argument passed to onSavedNews is the created news item.
        return (News) saved.await("onSavedNews")[0];
    }

    @SuppressWarnings("unchecked")
    private static List<News> feed() {
        Backend.Recorder<NewsInteractor.Callback> feed = new Backend.Recorder<>(NewsInteractor.Callback.class);
        // Fetches the first page of the feed, starting at 0 with a size of 10.
        new NewsInteractor(feed.callback).fetchNews(0, 10);
        return (List<News>) feed.await("onFetchNews")[0];
    }

    @SuppressWarnings("unchecked")
    private List<Comment> comments() {
        Backend.Recorder<CommentsInteractor.Callback> fetched = new Backend.Recorder<>(CommentsInteractor.Callback.class);
        // Calls `news()` again, so the thread is always the current top of the feed.
        new CommentsInteractor(fetched.callback).fetchComments(news().getId(), 0, 10);
        return (List<Comment>) fetched.await("onFetchComments")[0];
    }

    private News news() {
        // The most recently saved news item is at the top, as the delete test confirms.
        return feed().get(0);
    }

    /** Opens the top news of the feed, as the feed's row 0 does, once its comments are shown. */
    private void open() {
        News news = news();
        // Gives the news the position that row 0 of the feed would give it.
        news.setPosition(0);
        activity = Robolectric.buildActivity(CommentsActivity.class, new Intent().putExtra("news", news)).setup().get();
        list = (ListView) activity.findViewById(R.id.activity_comments_list);
        // The list holds the news header and each comment plus one more row; with Ann's single
        // comment it waits for 3 rows.
        final int rows = comments().size() + 2;
        // Waiting until no layout is pending ensures the rows are laid out as children before
        // `row` reads them.
        Backend.waitFor(() -> list.getCount() == rows && !list.isLayoutRequested());
    }

    /** The comment row at a position (the news is the list's header). */
    private View row(int position) {
        // Reads laid-out children, which works only because the tall screen from @Config keeps
        // every row visible; position 0 is child 1.
        return list.getChildAt(position + 1);
    }

    private static void chooseOption(View options, String expected) {
        options.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the first option's label before clicking it, so a wrong menu fails the test
        // instead of doing something else.
        assertEquals(expected, shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
    }

    /** The thread lists Ann's comment; Bob's reply is sent and counted; back gives 11 with the news saved locally. */
    @Test
    public void listsAndSendsComments() {
        open();
        assertEquals("Ann Other", ((TextView) row(0).findViewById(R.id.comment_user_fullname)).getText().toString());
        ((TextView) activity.findViewById(R.id.activity_comments_message)).setText("Welcome");
        activity.findViewById(R.id.activity_comments_send).performClick();
        // Bob's reply makes 2 comments, so the list holds 2 plus 2 rows.
        Backend.waitFor(() -> list.getCount() == 2 + 2);
        assertEquals("Welcome", comments().get(1).getMessage());
        assertEquals("2", ((TextView) activity.findViewById(R.id.news_messages_count)).getText().toString());

        activity.onBackPressed();
        // The test expects result code 11 after back, with the news id in the result intent.
        assertEquals(11, shadowOf(activity).getResultCode());
        String newsId = shadowOf(activity).getResultIntent().getStringExtra("news_id");
        // Reads the news from local storage, not from the server.
        assertEquals(2, new NewsInteractor(null).getNews(newsId).getRepliesCount());
    }

    /** A comment is liked, then unliked, on the server. */
    @Test
    public void likesAndUnlikesAComment() {
        open();
        row(0).findViewById(R.id.comment_like_text_container).performClick();
        // Adapter item 0 is the news header, so item 1 is the first comment; the wait covers both
        // the server count and the screen's copy.
        Backend.waitFor(() -> comments().get(0).getLikes() == 1 && list.getAdapter().getItem(1) != null
                && ((Comment) list.getAdapter().getItem(1)).doesUserLikeComment());
        assertTrue(comments().get(0).doesUserLikeComment());
        // Runs pending main-thread work so the screen reflects the like before the second tap.
        shadowOf(Looper.getMainLooper()).idle();
        row(0).findViewById(R.id.comment_like_text_container).performClick();
        Backend.waitFor(() -> comments().get(0).getLikes() == 0);
        assertFalse(comments().get(0).doesUserLikeComment());
    }

    /** Bob may delete his own comment, and only report Ann's. */
    @Test
    public void deletesOwnCommentAndReportsAnother() {
        Backend.Recorder<CommentsInteractor.Callback> sent = new Backend.Recorder<>(CommentsInteractor.Callback.class);
        // Bob's comment "Mine" is posted before the screen opens, so it follows Ann's as comment
        // 1.
        new CommentsInteractor(sent.callback).sendComment(news().getId(), "Mine");
        sent.await("onCommentSend");
        open();
        chooseOption(row(1).findViewById(R.id.comments_item_options), activity.getString(R.string.dialog_option_delete));
        // Deleting leaves one comment, so 1 plus 2 rows remain.
        Backend.waitFor(() -> list.getCount() == 1 + 2 && !list.isLayoutRequested());
        assertEquals(1, comments().size());

        // For Ann's comment the first option must be report, not delete.
        chooseOption(row(0).findViewById(R.id.comments_item_options), activity.getString(R.string.dialog_option_report));
        Backend.awaitToast(activity.getString(R.string.report_has_been_sended));
    }

    /** Liking the news in the header reaches the server and the locally saved news (result 11). */
    @Test
    public void likesTheNews() {
        open();
        activity.findViewById(R.id.news_like_text_container).performClick();
        // Polls the server's copy of the top news until it is marked as liked.
        Backend.waitFor(() -> news().doesUserLike());
        activity.onBackPressed();
        assertEquals(11, shadowOf(activity).getResultCode());
        News saved = new NewsInteractor(null).getNews(shadowOf(activity).getResultIntent().getStringExtra("news_id"));
        // The locally saved news carries the like, counted once.
        assertEquals(1, saved.getLikesCount());
        assertTrue(saved.doesUserLike());
    }

    /** Bob deletes his own news from its header: result 13, and it is gone from the feed. */
    @Test
    public void deletesOwnNews() {
        // Bob's news "Mine" becomes the top of the feed, so `open` shows it with Bob as its
        // author.
        saveNews("Mine");
        open();
        chooseOption(activity.findViewById(R.id.news_item_options), activity.getString(R.string.dialog_option_delete));
        Backend.waitFor(() -> activity.isFinishing());
        // The test expects result code 13 after the delete.
        assertEquals(13, shadowOf(activity).getResultCode());
        // With "Mine" deleted, "Jobs" is the top of the feed again.
        assertEquals("Jobs", news().getHeader());
    }

    /** The news arrives parcelled, as between screens: its author's line names the company once. */
    @Test
    public void parcelledNewsShowsTheAuthorsCompanyOnce() {
        // Cat becomes the stored user, so the news saved below is by Cat.
        User cat = Backend.signUp("Cat", "Writer");
        cat.addWorkExperience(new WorkExperience("Engineer", "Acme", "01/02/2015", null, true, "Madrid", ""));
        Backend.update(cat);
        saveNews("Hiring");
        Parcel parcel = Parcel.obtain();
        // Writes the intent with its news extra into a Parcel, as happens between screens.
        new Intent().putExtra("news", news()).writeToParcel(parcel, 0);
        // Rewinds the Parcel; without this, reading would start after the written data.
        parcel.setDataPosition(0);
        activity = Robolectric.buildActivity(CommentsActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // The position line reads the title and company from Cat's work experience, with the
        // company appearing once.
        assertEquals("Engineer at Acme", ((TextView) activity.findViewById(R.id.news_user_position)).getText().toString());
    }
}
