package io.networkd.presentation.utils;

import android.widget.AbsListView;

/**
 * Asks for more rows when a list is scrolled to its end. A load counts as pending until the list's item count
 * changes.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private boolean loading;
    private int previousTotalItemCount;

    /**
     * @param offset the list's item count when its end was reached (footer included)
     * @param count  the rows on screen
     * @return true when a load was started
     */
    public abstract boolean onLoadMore(int offset, int count);

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Any change in the item count ends the pending load, including a shrink such as a list
        // cleared on refresh.
        if (totalItemCount != previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // A list that fits on one screen never asks for more. For example, with 10 items, first
        // visible 5 and 5 visible, 5 + 5 >= 10 asks with offset 10.
        if (!loading && visibleItemCount > 0 && visibleItemCount < totalItemCount
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // If onLoadMore returns false, nothing counts as pending, so the next scroll event at
            // the end asks again.
            loading = onLoadMore(totalItemCount, visibleItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
