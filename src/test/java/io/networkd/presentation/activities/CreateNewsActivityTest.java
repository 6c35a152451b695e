/*
 * Checks the news editor: a post without a title is refused with the server's error as a toast,
 * and a complete post finishes the screen with result code 12 and appears at the top of the feed,
 * read back through NewsInteractor.
 */
package io.networkd.presentation.activities;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.networkd.Backend;
import io.networkd.R;
import io.networkd.domain.interactors.NewsInteractor;
import io.networkd.domain.models.News;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateNewsActivityTest {

    /** A news item without a title is refused with the server's message; a complete one is in the feed (result 12). */
    @Test
    public void writesNewsSeenInTheFeed() {
        Backend.start();
        Backend.signUp("Bob", "Me");
        final CreateNewsActivity activity = Robolectric.buildActivity(CreateNewsActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.activity_create_news_body)).setText("We are hiring");
        activity.findViewById(R.id.activity_create_news_publish).performClick();
        // The body alone reaches the server, and its validation message for the blank header comes
        // back as a toast.
        Backend.awaitToast("header: This field may not be blank.");

        ((TextView) activity.findViewById(R.id.activity_create_news_title)).setText("Jobs");
        activity.findViewById(R.id.activity_create_news_publish).performClick();
        // The activity finishes only after the server has saved the news, so the test polls for
        // it.
        Backend.waitFor(() -> activity.isFinishing());
        assertEquals(12, shadowOf(activity).getResultCode());
        Backend.Recorder<NewsInteractor.Callback> feed = new Backend.Recorder<>(NewsInteractor.Callback.class);
        // Fetches the first page of 10 from the server, where the new post is at the top.
        new NewsInteractor(feed.callback).fetchNews(0, 10);
        @SuppressWarnings("unchecked")
        List<News> news = (List<News>) feed.await("onFetchNews")[0];
        assertEquals("Jobs", news.get(0).getHeader());
        assertEquals("We are hiring", news.get(0).getBody());
    }
}
