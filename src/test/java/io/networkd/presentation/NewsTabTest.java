/*
 * Checks the news tab for Ann when Bob has posted twelve times and Ann once after him. The feed
 * lists newest first, so Ann's post is row 0 and "Bob post 12" is row 1, and the first page holds
 * ten of the thirteen posts. Rows are read from the adapter for data and as views for taps and
 * text. refresh waits for a new first item before the tests check likes, deletes, search results
 * or row reuse.
 */
package io.networkd.presentation;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import io.networkd.Backend;
import io.networkd.R;
import io.networkd.domain.interactors.NewsInteractor;
import io.networkd.domain.models.News;
import io.networkd.domain.models.User;
import io.networkd.domain.singletons.PersonSingleton;
import io.networkd.presentation.activities.FullUserProfileActivity;
import io.networkd.presentation.activities.TabsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

    private TabsActivity activity;
    private ListView list;
    private User bob, ann;
    /**
     * The nanoTime suffix makes the header unique, so searching for it can match only this post.
     */
    private final String mine = "Ann post " + System.nanoTime();

    @Before
    public void setUp() {
        Backend.start();
        bob = Backend.signUp("Bob", "Stone");
        for (int i = 1; i <= 12; i++) Ui.post("Bob post " + i);
        ann = Backend.signUp("Ann", "Lee");
        Ui.post(mine);
        activity = Ui.tabs();
        list = Ui.find(activity, R.id.news_listview);
        Ui.rows(list, 10);
    }

    private News row(int position) {
        return (News) list.getAdapter().getItem(position);
    }

    private View rowView(int position) {
        list.setSelection(position);
        Ui.settle();
        // ListView keeps child views only for visible rows, so the child index is the position
        // minus the first visible position. For example, position 12 with first visible 5 gives
        // child 7.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Pulls the list down and waits until the refreshed rows replace the old ones. */
    private void refresh() {
        list.setSelection(0);
        Ui.settle();
        // Scrolls to the top first, so row 0 is the object the reload must replace. The comparison
        // is by identity.
        final News first = row(0);
        Ui.pull(Ui.find(activity, R.id.swipeContainer));
        Backend.waitFor(() -> row(0) != first);
    }

    @Test
    public void feedLoadsPagesRefreshesAndSearches() {
        assertEquals(mine, row(0).getHeader());
        assertEquals("Bob post 12", row(1).getHeader());
        // Reaching the last of the ten loaded rows pulls in the rest. Thirteen posts then put "Bob
        // post 1" at index 12.
        rowView(Ui.rowCount(list) - 1);
        Ui.rows(list, 13);
        assertEquals("Bob post 1", row(12).getHeader());

        Ui.become(bob);
        Ui.post("Bob news");
        Ui.become(ann);
        refresh();
        assertEquals("Bob news", row(0).getHeader());
        assertEquals(mine, row(1).getHeader());

        SearchView search = Ui.search(activity, R.id.news_search);
        search.setQuery(mine, true);
        Backend.waitFor(() -> Ui.rowCount(list) == 1);
        assertEquals(mine, row(0).getHeader());
        // A query with no match shows the no-news view and hides the swipe container. Selecting
        // tab 2 below must show the container again.
        search.setQuery("nothing like it", true);
        Backend.waitFor(() -> Ui.find(activity, R.id.activity_news_no_news).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, Ui.find(activity, R.id.swipeContainer).getVisibility());

        Ui.selectTab((TabLayout) Ui.find(activity, R.id.tab_layout), 2);
        assertEquals(View.VISIBLE, Ui.find(activity, R.id.swipeContainer).getVisibility());
    }

    @Test
    public void likesUnlikesOpensTheAuthorDeletesOwnAndReportsAnother() {
        View bobs = rowView(1);
        Ui.tap(Ui.find(bobs, R.id.news_user_fullname));
        assertEquals(FullUserProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the author also makes Bob the current person in PersonSingleton.
        assertEquals(bob.getId(), PersonSingleton.getInstance().getPerson().getId());

        TextView likes = Ui.find(bobs, R.id.news_likes_count);
        Ui.tap(Ui.find(bobs, R.id.news_like_text_container));
        // The count on the row's view changes at once, before any refresh.
        assertEquals("1", likes.getText().toString());
        refresh();
        assertTrue(row(1).doesUserLike());
        assertEquals(1, row(1).getLikesCount());
        Backend.Recorder<NewsInteractor.Callback> again = new Backend.Recorder<>(NewsInteractor.Callback.class);
        new NewsInteractor(again.callback).likeNews(row(1).getId());
        // A second like of the same news is rejected with onAlreadyLiked, so the server keeps at
        // most one like per user.
        again.await("onAlreadyLiked");

        Ui.tap(Ui.find(rowView(1), R.id.news_like_text_container));
        assertEquals(0, row(1).getLikesCount());
        refresh();
        assertFalse(row(1).doesUserLike());

        Ui.tap(Ui.find(rowView(1), R.id.news_item_options));
        // On Bob's news, option 0 reports it. On Ann's own news at row 0, option 0 deletes it
        // instead, which brings "Bob post 12" to the top.
        Ui.choose(0);
        Backend.awaitToast(activity.getString(R.string.report_has_been_sended));

        Ui.tap(Ui.find(rowView(0), R.id.news_item_options));
        Ui.choose(0);
        Backend.waitFor(() -> "Bob post 12".equals(row(0).getHeader()));
        refresh();
        assertEquals("Bob post 12", row(0).getHeader());
    }

    /** The row of a deleted long news goes to the next news: See More taps show only the new body. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowReboundFromALongNewsToAShortOneTogglesOnlyTheNewBody() {
        StringBuilder words = new StringBuilder();
        // Eighty repeats of "word " make a 400-character body, long enough to be cut short with
        // "See More".
        for (int i = 0; i < 80; i++) words.append("word ");
        Ui.post(words.toString());
        refresh();
        TextView body = Ui.find(rowView(0), R.id.news_body);
        assertTrue(body.getText().toString().endsWith("See More"));
        Ui.tap(Ui.find(rowView(0), R.id.news_item_options));
        Ui.choose(0);
        Backend.waitFor(() -> mine.equals(row(0).getHeader()));
        body = Ui.find(rowView(0), R.id.news_body);
        Ui.tap(body);
        // Two taps on the reused row must leave the short body intact, with nothing carried over
        // from the long one.
        Ui.tap(body);
        assertEquals("About " + mine, body.getText().toString());
    }

    /** A row handed back for the same news at a new index, after a row above it is deleted, replies to that news. */
    @Test
    public void aRowRecycledForTheSameNewsAtANewIndexRepliesToIt() {
        // Built with a null convertView for index 1, this view is bound to "Bob post 12".
        View recycled = list.getAdapter().getView(1, null, list);
        String twelve = row(1).getId();
        Ui.tap(Ui.find(rowView(0), R.id.news_item_options));
        Ui.choose(0);
        Backend.waitFor(() -> twelve.equals(row(0).getId()));
        // After the delete, the same view is handed back for index 0, which is still that news.
        // Reply must open the news now bound to the view.
        Ui.tap(Ui.find(list.getAdapter().getView(0, recycled, list), R.id.news_reply_button));
        News replied = shadowOf(activity).getNextStartedActivity().getParcelableExtra("news");
        assertEquals(twelve, replied.getId());
    }
}
