/*
 * Runs a tab that lists news posts, with paging on scroll, pull-to-refresh, search, likes, delete
 * or report, and links to the comments, profile and likes screens. onCreateView binds the views
 * and creates three interactors, each given a presenter that wraps this fragment. Results
 * therefore come back through this fragment's view callbacks: onFetchNews, onSearchedNews,
 * onDeletedNews, onReport and onFetchPerson. initializeView depends on the views and inflater set
 * in onCreateView. The searching and swiping flags decide whether a reply replaces the list, is
 * added to it, or is skipped.
 */
package io.networkd.presentation.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.networkd.R;
import io.networkd.domain.interactors.FetchPersonInteractor;
import io.networkd.domain.interactors.NewsInteractor;
import io.networkd.domain.interactors.ReportAbuseInteractor;
import io.networkd.domain.models.News;
import io.networkd.domain.models.Person;
import io.networkd.domain.singletons.PersonSingleton;
import io.networkd.presentation.activities.CommentsActivity;
import io.networkd.presentation.activities.CreateNewsActivity;
import io.networkd.presentation.activities.FullUserProfileActivity;
import io.networkd.presentation.activities.LikesListActivity;
import io.networkd.presentation.activities.adapters.NewsAdapter;
import io.networkd.presentation.listeners.FetchPersonView;
import io.networkd.presentation.listeners.NewsView;
import io.networkd.presentation.listeners.ReportAbuseView;
import io.networkd.presentation.listeners.TabActivityView;
import io.networkd.presentation.presenters.FetchPersonPresenter;
import io.networkd.presentation.presenters.NewsPresenter;
import io.networkd.presentation.presenters.ReportAbusePresenter;
import io.networkd.presentation.utils.EndlessScrollListener;
import io.networkd.presentation.utils.ImageUtils;
import io.networkd.presentation.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends TabFragment implements
        NewsView, FetchPersonView, NewsAdapter.NewsViewHolderListener,
        ReportAbuseView {

    /**
     * Request code for both CreateNewsActivity and CommentsActivity; onActivityResult reacts to
     * result codes 11, 12 and 13 only under this code.
     */
    public static final int FROM_NEWS_FRAGMENT = 10;
    /**
     * Used as both key and value of the extra passed to FullUserProfileActivity.
     */
    public static final String FROM_NEWS_FRAGMENT_EXTRA = "FROM_NEWS_FRAGMENT";

    @BindView(R.id.news_listview)
    ListView newsListView;
    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;
    @BindView(R.id.activity_news_no_news)
    TextView noNewsMessage;
    private NewsInteractor interactor;
    private FetchPersonInteractor fetchPersonInteractor;
    private NewsAdapter adapter;
    /**
     * Set only by pull-to-refresh, so that the next non-empty onFetchNews clears the list before
     * adding the page; onFetchNews resets it after every reply.
     */
    private boolean swiping = false;
    private View footerView;
    /**
     * Kept from onCreateView because initializeView needs it to inflate the loading footer.
     */
    private LayoutInflater inflater;
    /**
     * Row the last delete acted on; onDeletedNews removes this row, so a second delete
     * started before the first reply can remove the wrong row.
     */
    private int currentPosition;
    private ReportAbuseInteractor reportAbuseInteractor;
    private SearchManager searchManager;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private String newsQuery;
    /**
     * While true, fetchNews does nothing and both scrolling and pull-to-refresh skip feed loading.
     * It is set on search submit and cleared by reset.
     */
    private boolean searching = false;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        this.inflater = inflater;
        ButterKnife.bind(this, view);
        // Each presenter wraps this fragment, so replies arrive on the matching NewsView,
        // FetchPersonView or ReportAbuseView method.
        interactor = new NewsInteractor(new NewsPresenter(this));
        fetchPersonInteractor = new FetchPersonInteractor(new FetchPersonPresenter(this));
        reportAbuseInteractor = new ReportAbuseInteractor(new ReportAbusePresenter(this));
        onInflatedView(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment registers itself only if the host activity implements TabActivityView;
        // under any other host it is never registered.
        if(context instanceof TabActivityView) {
            TabActivityView tabActivityView = (TabActivityView) context;
            tabActivityView.setNewsView(this);
        }
    }

    @Override
    public void reset() {
        searching = false;
        swipeContainer.setVisibility(View.VISIBLE);
        noNewsMessage.setVisibility(View.GONE);
        newsQuery = null;
    }

    @Override
    public void initializeView() {
        // The adapter starts empty and fills only from fetch or search replies.
        adapter = new NewsAdapter(this, new ArrayList<News>());
        newsListView.setAdapter(adapter);

        footerView = inflater.inflate(R.layout.loading_view, newsListView, false);
        // The footer acts as a loading indicator; it is shown when a page is requested and hidden
        // in onFetchNews and onSearchedNews.
        newsListView.addFooterView(footerView);

        EndlessScrollListener endElementListener = new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int offset, int visibleItemCount) {
                // Asks for four screens' worth of rows past the current offset, and sends the
                // fetch one position back from the offset. For example, offset 10 with 8 visible
                // rows calls fetchNews(9, 43). While searching, nothing is requested and false is
                // returned.
                int limit = (visibleItemCount * 4) + offset + 1;
                boolean loading = false;
                if(!searching) {
                    footerView.setVisibility(View.VISIBLE);
                    fetchNews(offset - 1, limit);
                    loading = true;
                }
                return loading;
            }
        };
        newsListView.setOnScrollListener(endElementListener);

        // Loads the first 10 posts only if the scroll listener has not already begun a load.
        if(!endElementListener.isLoading()) fetchNews(0, 10);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Search results cannot be refreshed from the feed, so during a search the spinner
                // is just stopped.
                if(searching) {
                    swipeContainer.setRefreshing(false);
                } else {
                    swiping = true;
                    fetchNews(0, 10);
                }
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright);
    }

    @Override
    public void onLikeNews(String newsId, int position) {
        News news = adapter.getItem(position);
        int likesCount = news.getLikesCount();
        if(news.doesUserLike()) {
            news.setUserLike(false);
            news.setLikesCount(--likesCount);
            interactor.unlikeNews(newsId);
        } else {
            news.setUserLike(true);
            news.setLikesCount(++likesCount);
            interactor.likeNews(newsId);
        }
        adapter.updateItem(position, news);
    }

    @Override
    public void onLikedNews(News news) {

    }

    @Override
    public void onAlreadyLiked() {

    }

    @Override
    public void onDeletedNews() {
        // Removes the row that deleteNews stored in currentPosition.
        adapter.deleteItem(currentPosition);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFetchNews(List<News> newsList) {
        footerView.setVisibility(View.GONE);
        Log.d("aapdl", "onFetchNews newsList count: " + newsList.size());
        if(newsList.size() > 0) {
            if(swiping) adapter.clear();
            adapter.addAll(newsList);
            Log.d("aapdl", "onFetchNews adapter count: " + adapter.getCount());
            adapter.notifyDataSetChanged();
        }
        swiping = false;
        swipeContainer.setRefreshing(false);
    }

    @OnClick(R.id.go_to_create_news)
    public void goToCreateNews() {
        Intent intent = new Intent(getContext(), CreateNewsActivity.class);
        startActivityForResult(intent, FROM_NEWS_FRAGMENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FROM_NEWS_FRAGMENT) {
            Log.d("aapdl", "resultCode " + resultCode + " " + (resultCode == 11) + " " + ((interactor.getUpdatedNews() != null)));
            // Code 11 copies fresh counters into one row. Codes 12 and 13 reload the whole list.
            // Any other code is ignored.
            switch (resultCode) {
                // News updated in the comments screen
                case 11:
                    String newsId = data.getStringExtra("news_id");
                    // The row to update is taken from the position stored in the News that the
                    // interactor returns for this id; null means no row is touched.
                    News news = interactor.getNews(newsId);
                    if(news != null) {
                        newsListView.setSelection(news.getPosition());
                        // Copies only the position, dates, like flag and like and reply counts
                        // into the existing row object, keeping its other fields.
                        News newsToUpdate = adapter.getItem(news.getPosition());
                        newsToUpdate.setPosition(news.getPosition());
                        newsToUpdate.setCreationDate(news.getCreationDate());
                        newsToUpdate.setLastActivity(news.getLastActivity());
                        newsToUpdate.setLikesCount(news.getLikesCount());
                        newsToUpdate.setRepliesCount(news.getRepliesCount());
                        newsToUpdate.setUserLike(news.doesUserLike());
                        adapter.updateItem(news.getPosition(), newsToUpdate);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 12:
                case 13:
                    clearAndFetch();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Empties the list and requests the first 10 posts. Because fetchNews does nothing while
     * searching, the list is only cleared in that state; onClose calls reset first so the reload
     * goes through.
     */
    private void clearAndFetch() {
        adapter.clear();
        adapter.notifyDataSetChanged();
        footerView.setVisibility(View.VISIBLE);
        fetchNews(0, 10);
    }

    private void fetchNews(int offset, int limit) {
        if(!searching) interactor.fetchNews(offset, limit);
    }

    @Override
    public void goToReply(int position) {
        News news = adapter.getItem(position);
        // The author is passed to the next screen through PersonSingleton rather than the intent.
        PersonSingleton.getInstance().setPerson(news.getAuthor());
        // The row index is stored in the News sent to CommentsActivity, so the result for code 11
        // can point back to this row.
        news.setPosition(position);
        Intent intent = new Intent(getActivity(), CommentsActivity.class);
        intent.putExtra("news", news);
        startActivityForResult(intent, NewsFragment.FROM_NEWS_FRAGMENT);
    }

    @Override
    public void goToFullProfile(int position) {
        News news = adapter.getItem(position);
        PersonSingleton.getInstance().setPerson(news.getAuthor());
        Intent intent = new Intent(getContext(), FullUserProfileActivity.class);
        intent.putExtra(FROM_NEWS_FRAGMENT_EXTRA, FROM_NEWS_FRAGMENT_EXTRA);
        startActivity(intent);
    }

    @Override
    public void onFetchPerson(Person person) {
        // Stores the person for FullUserProfileActivity, then closes the progress dialog before
        // opening that screen.
        PersonSingleton.getInstance().setPerson(person);
        this.dismissProgressDialog();
        startActivity(new Intent(getContext(), FullUserProfileActivity.class));
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        // Reads the inflater from the host activity, so the fragment must be attached when this is
        // called.
        return (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ImageLoader getImageLoader() {
        return ImageUtils.getImageLoader(getActivity());
    }

    @Override
    public void optionToch(final String userId, final String newsId, final int position) {
        // The post is treated as the user's own when its author id equals the id of the
        // interactor's current user; userId must be non-null.
        final boolean owner = userId.equals(interactor.getUser().getId());
        Utils.buildDialog(Utils.getDialogOptions(owner, getResources()), getContext(), new Utils.OnDialogOptionSelectedListener() {
            @Override
            public void onOptionSelected(int option) {
                // The index of the chosen option is not checked: the owner's choice always deletes
                // and anyone else's always reports.
                if(owner) deleteNews(newsId, position);
                else reportNews(userId, newsId);
            }
        });
    }

    private void deleteNews(String newsId, int position) {
        // The position is stored before the request so onDeletedNews knows which row to remove.
        currentPosition = position;
        interactor.deleteNews(newsId);
    }

    private void reportNews(String userId, String newsId) {
        // The progress dialog opened here is closed in onReport.
        this.showProgressDialog();
        reportAbuseInteractor.reportAbuse(userId, ReportAbuseInteractor.ReportType.INAPROPIATE_NEWS, newsId,
                ReportAbuseInteractor.ReportTag.REPORTED_USER,
                ReportAbuseInteractor.ReportTag.TYPE,
                ReportAbuseInteractor.ReportTag.REPORTED_OBJECT_ID);
    }

    @Override
    public void onReport() {
        this.dismissProgressDialog();
        showCenteredToast(getResources().getString(R.string.report_has_been_sended));
    }

    @Override
    public void showNewsLikesList(int position) {
        News news = adapter.getItem(position);
        Intent intent = new Intent(getActivity(), LikesListActivity.class);
        intent.putExtra("news", news);
        startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called for this fragment and the search
        // item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.news_search, menu);
        searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.news_search);
        // Listeners are attached only when the item's action view is the support SearchView;
        // otherwise search does nothing here.
        if(searchMenuItem.getActionView() instanceof SearchView) {
            searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setOnQueryTextListener(getOnQueryTextListener());
            searchView.setOnCloseListener(getOnCloseListener());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public SearchView.OnCloseListener getOnCloseListener() {
        return new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets SearchView carry out its normal close after the list is
                // reloaded in feed mode.
                reset();
                clearAndFetch();
                return false;
            }
        };
    }

    public SearchView.OnQueryTextListener getOnQueryTextListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Clears the list and requests the first 10 matches, with results going to
                // onSearchedNews. Because searching is set, scrolling requests no further pages.
                // Returning false leaves SearchView's default submit handling in place.
                newsQuery = query;
                searching = true;
                adapter.clear();
                adapter.notifyDataSetChanged();
                Log.d("aapdl", "OnQueryTextListener adapter count: " + adapter.getCount());
                footerView.setVisibility(View.VISIBLE);
                swipeContainer.setVisibility(View.VISIBLE);
                noNewsMessage.setVisibility(View.GONE);
                interactor.searchNews(query, 0, 10);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        };
    }

    @Override
    public void onSearchedNews(List<News> newsList) {
        footerView.setVisibility(View.GONE);
        Log.d("aapdl", "onSearchedNews newsList count: " + newsList.size());
        if(newsList.size() > 0) {
            adapter.addAll(newsList);
            Log.d("aapdl", "onSearchedNews adapter count: " + adapter.getCount());
            adapter.notifyDataSetChanged();
        } else {
            swipeContainer.setVisibility(View.GONE);
            noNewsMessage.setVisibility(View.VISIBLE);
        }
    }
}
