/*
 * Shows one news item as a fixed list header above its comments, which CommentsInteractor loads in
 * pages of ten, with a loading footer while each page is fetched. Requests go out through the
 * interactor, and results come back through the CommentsView callbacks, which update the adapter
 * and redraw the header. The news field is the shared state: likes change it in place, updateNews
 * replaces it, updateReplies adjusts its reply count, and onBackPressed saves it. Deleting a
 * comment needs currentPosition to be set before deleteComment, because onDeletedComment receives
 * no position. Reports go through a separate ReportAbuseInteractor.
 */
package io.networkd.presentation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.networkd.R;
import io.networkd.domain.interactors.CommentsInteractor;
import io.networkd.domain.interactors.ReportAbuseInteractor;
import io.networkd.domain.models.Comment;
import io.networkd.domain.models.News;
import io.networkd.presentation.activities.adapters.CommentsAdapter;
import io.networkd.presentation.activities.adapters.NewsAdapter;
import io.networkd.presentation.activities.adapters.NewsViewHolder;
import io.networkd.presentation.listeners.CommentsView;
import io.networkd.presentation.listeners.ReportAbuseView;
import io.networkd.presentation.presenters.CommentsPresenter;
import io.networkd.presentation.presenters.ReportAbusePresenter;
import io.networkd.presentation.utils.EndlessScrollListener;
import io.networkd.presentation.utils.ImageUtils;
import io.networkd.presentation.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One news item (extra "news", its row position set by the feed) and its comments, ten at a time.
 * Leaving gives the feed result 11 with "news_id" after the news is saved locally, or 13 once the news is deleted.
 */
public class CommentsActivity extends BaseActivity implements CommentsView, ReportAbuseView,
		CommentsAdapter.ViewHolderListener, NewsAdapter.NewsViewHolderListener {

	/**
	 * Page size for the first fetch and for every fetch triggered by scrolling.
	 */
	private static final int PAGE = 10;

	private News news;
	private NewsViewHolder newsHolder;
	private CommentsAdapter adapter;
	private View footerView;
	private TextView message;
	/**
	 * Row of the comment being deleted; onDeletedComment removes it.
	 */
	private int currentPosition;
	private CommentsInteractor interactor;
	private ReportAbuseInteractor reportAbuseInteractor;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);
		news = getIntent().getParcelableExtra("news");
		interactor = new CommentsInteractor(new CommentsPresenter(this));
		reportAbuseInteractor = new ReportAbuseInteractor(new ReportAbusePresenter(this));

		ListView listView = (ListView) findViewById(R.id.activity_comments_list);
		// The header is inflated with the list as parent but not attached, so the list's layout
		// params apply and addHeaderView does the attaching.
		View header = getLayoutInflater().inflate(R.layout.news_list_item, listView, false);
		// Without the reply button: the replies are this screen.
		newsHolder = new NewsViewHolder(header, this, false);
		newsHolder.setValues(news, news.getPosition());
		// Header and footer are added before setAdapter, which older Android versions require;
		// passing false makes neither of them selectable.
		listView.addHeaderView(header, null, false);
		footerView = getLayoutInflater().inflate(R.layout.loading_view, listView, false);
		listView.addFooterView(footerView, null, false);
		adapter = new CommentsAdapter(this, new ArrayList<Comment>());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public boolean onLoadMore(int offset, int count) {
				footerView.setVisibility(View.VISIBLE);
				// The offset is the number of comments already in the adapter, not the listener's
				// own offset, and header and footer are not counted; for example, after two full
				// pages the next fetch starts at 20.
				interactor.fetchComments(news.getId(), adapter.getCount(), PAGE);
				return true;
			}
		});
		// The first page always starts at offset 0.
		interactor.fetchComments(news.getId(), 0, PAGE);

		message = (TextView) findViewById(R.id.activity_comments_message);
		findViewById(R.id.activity_comments_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog();
				interactor.sendComment(news.getId(), message.getText().toString());
			}
		});
	}


	@Override
	public void onBackPressed() {
		// The news is stored locally before the result is set, so the feed can reload it by the id
		// sent back with result 11.
		interactor.saveUpdatedNews(news);
		Intent intent = new Intent();
		intent.putExtra("news_id", news.getId());
		setResult(11, intent);
		finish();
	}


	/**
	 * The change is +1 or -1: with 4 replies, a sent comment makes 5 and a deleted one makes 3,
	 * and the header is redrawn each time.
	 */
	private void updateReplies(int change) {
		news.setRepliesCount(news.getRepliesCount() + change);
		newsHolder.setValues(news, news.getPosition());
	}

	//region CommentsView

	@Override
	public void updateNews(News updated) {
		// The replacement takes over the current feed row position, which setValues and the feed
		// both rely on.
		updated.setPosition(news.getPosition());
		news = updated;
		newsHolder.setValues(news, news.getPosition());
	}

	@Override
	public void onFetchComments(List<Comment> comments) {
		footerView.setVisibility(View.GONE);
		// The page is appended after the comments already shown; an empty page adds nothing and
		// only hides the footer.
		adapter.addAll(comments);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCommentSend(Comment comment) {
		dismissProgressDialog();
		message.setText("");
		// The new comment goes to the end of the list, after the text box has been emptied.
		adapter.add(comment);
		adapter.notifyDataSetChanged();
		updateReplies(1);
	}

	@Override
	public void onDeletedComment() {
		dismissProgressDialog();
		// The row was recorded in optionToch when the delete was chosen.
		adapter.deleteItem(currentPosition);
		adapter.notifyDataSetChanged();
		updateReplies(-1);
	}

	@Override
	public void onDeletedNews() {
		dismissProgressDialog();
		setResult(13);
		finish();
	}

	@Override
	public void onLikedComment(Comment comment) {
		// The row is found by the comment the server returned and replaced with it; comment likes
		// change nothing until this callback, unlike the news header.
		adapter.updateItem(adapter.getItemPosition(comment), comment);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onReport() {
		dismissProgressDialog();
		showCenteredToast(getString(R.string.report_has_been_sended));
	}

	//endregion

	//region Comment rows

	@Override
	public ImageLoader getImageLoader() {
		return ImageUtils.getImageLoader(this);
	}

	@Override
	public void onLikeComment(int position) {
		Comment comment = adapter.getItem(position);
		// The current like flag decides between the unlike and the like request; the row only
		// changes in onLikedComment.
		if (comment.doesUserLikeComment()) {
			interactor.unlikeComment(comment.getId());
		} else {
			interactor.likeComment(comment.getId());
		}
	}

	/**
	 * The author deletes a comment, anyone else reports it.
	 */
	@Override
	public void optionToch(final String commentId, final int position) {
		final String authorId = adapter.getItem(position).getAuthor().getId();
		// Ownership compares the comment author's id with the stored user's id.
		final boolean owner = authorId.equals(interactor.getUser().getId());
		// The dialog's options depend on ownership, and the chosen option index is not read: each
		// case has one action.
		Utils.buildDialog(Utils.getDialogOptions(owner, getResources()), this, new Utils.OnDialogOptionSelectedListener() {
			@Override
			public void onOptionSelected(int option) {
				showProgressDialog();
				if (owner) {
					currentPosition = position;
					interactor.deleteComment(commentId);
				} else {
					report(authorId, ReportAbuseInteractor.ReportType.INAPROPIATE_COMMENT, commentId);
				}
			}
		});
	}

	//endregion

	//region News header

	/**
	 * Optimistic, as in the feed: the header has already changed.
	 */
	@Override
	public void onLikeNews(String newsId, int position) {
		// The flag and count flip locally before the request; for example, 7 likes, not yet liked,
		// becomes 8 and liked.
		if (news.doesUserLike()) {
			news.setUserLike(false);
			news.setLikesCount(news.getLikesCount() - 1);
			interactor.unlikeNews(newsId);
		} else {
			news.setUserLike(true);
			news.setLikesCount(news.getLikesCount() + 1);
			interactor.likeNews(newsId);
		}
	}

	@Override
	public void goToReply(int position) {
	}

	@Override
	public void goToFullProfile(int position) {
		// The position is ignored, since this screen holds a single news item.
		goToProfile(news.getAuthor());
	}

	@Override
	public void optionToch(final String userId, final String newsId, int position) {
		// Ownership compares the news author's id, passed in as userId, with the stored user's id.
		final boolean owner = userId.equals(interactor.getUser().getId());
		Utils.buildDialog(Utils.getDialogOptions(owner, getResources()), this, new Utils.OnDialogOptionSelectedListener() {
			@Override
			public void onOptionSelected(int option) {
				showProgressDialog();
				if (owner) {
					// A successful delete ends in onDeletedNews, which finishes with result 13.
					interactor.deleteNews(newsId);
				} else {
					report(userId, ReportAbuseInteractor.ReportType.INAPROPIATE_NEWS, newsId);
				}
			}
		});
	}

	@Override
	public void showNewsLikesList(int position) {
		// The news parcel is passed on so LikesListActivity can page its likers by id.
		Intent intent = new Intent(this, LikesListActivity.class);
		intent.putExtra("news", news);
		startActivity(intent);
	}

	//endregion

	private void report(String userId, ReportAbuseInteractor.ReportType type, String objectId) {
		// The three ReportTag keys name the values passed in the same order: user, type, object
		// id.
		reportAbuseInteractor.reportAbuse(userId, type, objectId,
				ReportAbuseInteractor.ReportTag.REPORTED_USER,
				ReportAbuseInteractor.ReportTag.TYPE,
				ReportAbuseInteractor.ReportTag.REPORTED_OBJECT_ID);
	}
}
