package ca.lantarix.b2b.guard.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * PaginationScrollListener is used to listen to RecyclerView scroll events and allowing pagination when the user reaches the end of the scroll.
 */
public final class PaginationScrollListener extends RecyclerView.OnScrollListener {
    private RecyclerView.LayoutManager layoutManager;
    private final ValueCallback<Integer> loadMoreListener;

    /**
     * A load is triggered when fewer than this many items remain past the last visible position.
     */
    private int visibleThreshold = 5;

    private int currentPage = 0;

    private int previousTotalItemCount = 0;

    /**
     * Starts true, so no load fires until the item count first grows above zero.
     */
    private boolean loading = true;

    private int startingPageIndex = 0;

    /**
     * Scroll handling supports linear, grid and staggered grid layout managers.
     *
     * @param layoutMngr       - LinearLayoutManager or GridLayoutManager of the list
     */
    public PaginationScrollListener(LinearLayoutManager layoutMngr, ValueCallback<Integer> loadMoreListener) {
        this.layoutManager = layoutMngr;
        this.loadMoreListener = loadMoreListener;

    }

    /**
     * A staggered grid reports one last position per span; the largest is used. An empty array
     * returns 0.
     */
    public int findMax(final int[] values) {
        int max = 0;
        for (int index = 0; index < values.length; index++) {
            if (index == 0) {
                max = values[index];
            } else if (values[index] > max) {
                max = values[index];
            }
        }
        return max;
    }


    public void onLoadMore(int paginationPage, int totalItemCount, RecyclerView recyclerView) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();

        int lastVisibleItemPosition = 0;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            // get maximum element within the list
            lastVisibleItemPosition = findMax(lastVisibleItemPositions);
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // If the total item count dropped, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0)
                this.loading = true;
        }
        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, recyclerView);
            // The listener gets the new page number; the first request after the start index 0 is
            // page 1.
            loadMoreListener.accept(currentPage);
            loading = true;
        }
    }

    /**
     * Resets the pagination state to the starting page.
     */
    public void reset() {
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }

}
