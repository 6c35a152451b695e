/*
 * Checks that LikesListActivity pages through the people who liked a news item. Ann creates the
 * news through CreateNewsInteractor, and a Recorder captures it from onSavedNews. Then eleven fans
 * each sign up and like it through NewsInteractor. The activity gets that News as its "news"
 * extra.
 */
package io.networkd.presentation.activities;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.networkd.Backend;
import io.networkd.R;
import io.networkd.domain.interactors.CreateNewsInteractor;
import io.networkd.domain.interactors.NewsInteractor;
import io.networkd.domain.models.News;
import io.networkd.domain.models.Person;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LikesListActivityTest {

    /** Eleven people like a news item: the list shows the first ten, then the eleventh at the end. */
    @Test
    public void listsWhoLikedPageByPage() {
        Backend.start();
        Backend.signUp("Ann", "Author");
        Backend.Recorder<CreateNewsInteractor.Callback> saved = new Backend.Recorder<>(CreateNewsInteractor.Callback.class);
        new CreateNewsInteractor(saved.callback).saveNews("Jobs", "We are hiring");
        News news = (News) saved.await("onSavedNews")[0];
        // Each like is awaited before the next fan signs up, so the likes are stored in fan order,
        // Number1 through Number11, as the assertions expect.
        for (int i = 1; i <= 11; i++) {
            Backend.signUp("Fan", "Number" + i);
            Backend.Recorder<NewsInteractor.Callback> liked = new Backend.Recorder<>(NewsInteractor.Callback.class);
            new NewsInteractor(liked.callback).likeNews(news.getId());
            liked.await("onLikedNews");
        }

        LikesListActivity activity = Robolectric.buildActivity(LikesListActivity.class,
                new Intent().putExtra("news", news)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.activity_likes_list);
        // A count of 10 + 1 is ten likers plus one more list entry. The isLayoutRequested check
        // makes sure rows are laid out before getChildAt(0) is read.
        Backend.waitFor(() -> list.getCount() == 10 + 1 && !list.isLayoutRequested());
        assertEquals("Fan Number1", ((TextView) list.getChildAt(0).findViewById(R.id.adapter_like_owner_name)).getText().toString());
        // Selecting position 9, the last liker of the first page, must bring in the second page,
        // which raises the count to 11 + 1 with Number11 at position 10.
        list.setSelection(9);
        Backend.waitFor(() -> list.getCount() == 11 + 1 && !list.isLayoutRequested());
        assertEquals("Fan Number11", ((Person) list.getItemAtPosition(10)).getDisplayName());
    }
}
