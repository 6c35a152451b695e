package io.networkd.domain.interactors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Consumer;

import io.networkd.Backend;
import io.networkd.Backend.Recorder;
import io.networkd.domain.models.Comment;
import io.networkd.domain.models.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The news feed and comments against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.signUp("Ana", "Lopez");
    }

    private static Object news(String answer, Consumer<NewsInteractor> action) {
        Recorder<NewsInteractor.Callback> rec = new Recorder<>(NewsInteractor.Callback.class);
        action.accept(new NewsInteractor(rec.callback));
        return first(rec.await(answer));
    }

    private static Object comments(String answer, Consumer<CommentsInteractor> action) {
        Recorder<CommentsInteractor.Callback> rec = new Recorder<>(CommentsInteractor.Callback.class);
        action.accept(new CommentsInteractor(rec.callback));
        return first(rec.await(answer));
    }

    private static Object first(Object[] args) {
        return args.length > 0 ? args[0] : null;
    }

    private static News write(String header) {
        Recorder<CreateNewsInteractor.Callback> rec = new Recorder<>(CreateNewsInteractor.Callback.class);
        new CreateNewsInteractor(rec.callback).saveNews(header, "Body of " + header);
        return (News) rec.await("onSavedNews")[0];
    }

    @Test
    public void writeAndPageNews() {
        assertEquals("First", write("First").getHeader());
        write("Second");
        write("Third");
        List<?> page1 = (List<?>) news("onFetchNews", n -> n.fetchNews(0, 2));
        List<?> page2 = (List<?>) news("onFetchNews", n -> n.fetchNews(2, 2));
        assertEquals(2, page1.size());
        assertEquals("Third", ((News) page1.get(0)).getHeader());
        assertEquals("Second", ((News) page1.get(1)).getHeader());
        assertEquals(1, page2.size());
        assertEquals("Body of First", ((News) page2.get(0)).getBody());
        assertEquals("Ana", ((News) page2.get(0)).getAuthor().getFirstName());
    }

    @Test
    public void likeUnlikeAndCommentNews() {
        final String id = write("Hello").getId();
        News liked = (News) news("onLikedNews", n -> n.likeNews(id));
        assertEquals(1, liked.getLikesCount());
        assertTrue(liked.doesUserLike());
        news("onAlreadyLiked", n -> n.likeNews(id));
        News unliked = (News) news("onLikedNews", n -> n.unlikeNews(id));
        assertEquals(0, unliked.getLikesCount());
        assertFalse(unliked.doesUserLike());

        Comment sent = (Comment) comments("onCommentSend", c -> c.sendComment(id, "Nice"));
        assertEquals("Nice", sent.getMessage());
        Comment likedComment = (Comment) comments("onLikedComment", c -> c.likeComment(sent.getId()));
        assertEquals(1, likedComment.getLikes());
        List<?> listed = (List<?>) comments("onFetchComments", c -> c.fetchComments(id, 0, 10));
        assertEquals("Nice", ((Comment) listed.get(0)).getMessage());
        News listedNews = (News) ((List<?>) news("onFetchNews", n -> n.fetchNews(0, 10))).get(0);
        assertEquals(1, listedNews.getRepliesCount());
    }
}
