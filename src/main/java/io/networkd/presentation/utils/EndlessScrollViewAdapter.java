/*
 * Ties a ListView to a paging adapter, a loading footer and a swipe-to-refresh container, leaving
 * the actual fetching to a Listener. Call init first, because initEndlessScroll uses the list,
 * container and listener that init stores. Scrolling and refreshing both ask the listener for
 * items. The caller hands results back through onFetchItems, which appends them or, after a
 * refresh, replaces the list.
 */
package io.networkd.presentation.utils;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import io.networkd.R;
import io.networkd.domain.models.ItemWithStringId;
import io.networkd.presentation.activities.adapters.ScrollBaseAdapter;

import java.util.List;

public class EndlessScrollViewAdapter<E extends ItemWithStringId> {

    private ScrollBaseAdapter<E> adapter;
    private SwipeRefreshLayout swipeContainer;
    private ListView listView;
    private View footerView;
    private Listener listener;
    /**
     * Set by a refresh so that the next onFetchItems clears the adapter before adding, and reset
     * after every delivery.
     */
    private boolean swiping;
    /**
     * While this is true, pull-to-refresh is cancelled without fetching.
     */
    private boolean searching;

    public void init(ListView listView, ScrollBaseAdapter adapter,
                     LayoutInflater inflater, SwipeRefreshLayout swipeContainer, Listener endlessListener) {
        this.listener = endlessListener;
        this.adapter = adapter;
        this.listView = listView;
        this.listView.setAdapter(adapter);
        this.footerView = inflater.inflate(R.layout.loading_view, this.listView, false);
        this.swipeContainer = swipeContainer;
        this.listView.addFooterView(footerView);
    }

    public void initEndlessScroll() {
        EndlessScrollListener endElementListener = new EndlessScrollListener() {

            @Override
            public boolean onLoadMore(int absolutePosition, int countPerPage) {
                // The listener computes both offset and limit from the scroll position, and its
                // return value is passed back as the load result.
                return listener.fetchItems(listener.getOffset(absolutePosition), listener.getLimit(absolutePosition, countPerPage));
            }
        };

        listView.setOnScrollListener(endElementListener);
        if (!endElementListener.isLoading()) {
            // Loads a first page of 10 items at offset 0 during setup.
            listener.fetchItems(0, 10);
        }

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // During a search the spinner is stopped at once and nothing is fetched.
                if (searching) {
                    swipeContainer.setRefreshing(false);
                } else {
                    swiping = true;
                    // Refresh reloads from the start with the same page size as the first load.
                    listener.fetchItems(0, 10);
                }
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright);
    }

    public boolean isSearching() {
        return searching;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    public void onFetchItems(List<E> items) {
        footerView.setVisibility(View.GONE);
        // An empty result leaves the list untouched, even after a refresh, so old rows stay
        // visible. The footer and spinner are cleared either way, and the footer is only ever
        // hidden here; getFooterView lets callers show it again.
        if (items.size() > 0) {
            if (swiping) {
                adapter.clear();
            }
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
        }

        swiping = false;
        swipeContainer.setRefreshing(false);
    }

    public ScrollBaseAdapter<E> getAdapter() {
        return adapter;
    }

    public View getFooterView() {
        return footerView;
    }

    public interface Listener {
        /**
         * Implementations decide how a scroll position maps to an offset and a limit.
         */
        boolean fetchItems(int offset, int limit);

        int getOffset(int position);

        int getLimit(int position, int countPerPage);
    }
}
