/*
 * Lists the people who liked the news from the "news" extra in a LikesListAdapter. The first page
 * of ten is fetched at offset 0 in onCreate. Each load-more from EndlessScrollListener shows the
 * loading footer and fetches from the adapter's current count. onFetchLikesList appends each page
 * and hides the footer again.
 */
package io.networkd.presentation.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import io.networkd.R;
import io.networkd.domain.interactors.LikesListInteractor;
import io.networkd.domain.models.News;
import io.networkd.domain.models.Person;
import io.networkd.presentation.activities.adapters.LikesListAdapter;
import io.networkd.presentation.listeners.LikesListView;
import io.networkd.presentation.presenters.LikesListPresenter;
import io.networkd.presentation.utils.EndlessScrollListener;
import io.networkd.presentation.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The people who liked a news item (extra "news"), ten at a time as the list is scrolled.
 */
public class LikesListActivity extends BaseActivity implements LikesListView {

	private static final int PAGE = 10;

	private LikesListAdapter adapter;
	private View footerView;
	private News news;
	private LikesListInteractor interactor;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_likes_list);
		setActivityTitle(getString(R.string.activity_likes_list_title), "HelveticaNeue-Medium.otf");
		news = getIntent().getParcelableExtra("news");
		interactor = new LikesListInteractor(new LikesListPresenter(this));

		ListView listView = (ListView) findViewById(R.id.activity_likes_list);
		footerView = getLayoutInflater().inflate(R.layout.loading_view, listView, false);
		listView.addFooterView(footerView, null, false);
		adapter = new LikesListAdapter(new ArrayList<Person>(), ImageUtils.getImageLoader(this), getLayoutInflater());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public boolean onLoadMore(int offset, int count) {
				footerView.setVisibility(View.VISIBLE);
				// The offset is the number of people already loaded; for example, 20 after two
				// full pages.
				interactor.fetchLikesList(news.getId(), adapter.getCount(), PAGE);
				return true;
			}
		});
		interactor.fetchLikesList(news.getId(), 0, PAGE);
	}


	@Override
	public void onFetchLikesList(List<Person> likes) {
		// The footer is hidden even when the page is empty.
		footerView.setVisibility(View.GONE);
		adapter.addAll(likes);
		adapter.notifyDataSetChanged();
	}
}
