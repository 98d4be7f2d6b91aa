/*
 * Tracks a drag in dispatchTouchEvent and the end of scrolling in onScrollStateChanged, with flags
 * shared between them. refreshing blocks further refreshes and any load-more, loadingMore blocks
 * further loads, and noMore stops load-more until it is cleared. The host must call the matching
 * complete method, or the flag stays set and that callback never fires again.
 */
package com.Valrerel.XRecyclerView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView with pull-to-refresh and load-more. A downward drag at the top of the list
 * further than PULL_DP calls onRefresh; coming to rest with the last item visible calls
 * onLoadMore. Each state lasts until refreshComplete / loadMoreComplete.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * In dp. It is converted to pixels with the display density at release; for example, 60 dp is
     * 180 px at density 3.
     */
    private static final int PULL_DP = 60;

    private LoadingListener listener;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    /**
     * The Y of the previous event, so that each move adds only its own step.
     */
    private float lastY;
    /**
     * The downward distance in pixels accumulated since the last down event, never below 0.
     */
    private float pulled;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called when the refresh work ends. It only clears the flag; nothing is drawn or
     * hidden.
     */
    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /** No progress indicator is drawn, so the style is not used. */
    public void setRefreshProgressStyle(int style) {
    }

    /** No progress indicator is drawn, so the style is not used. */
    public void setLoadingMoreProgressStyle(int style) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the part of the drag made while the list is at its top counts.
                pulled = canScrollVertically(-1) ? 0 : Math.max(0, pulled + ev.getY() - lastY);
                break;
            case MotionEvent.ACTION_UP:
                // A refresh that is already running ignores the pull, but noMore and loadingMore
                // do not block it.
                if (pulled > PULL_DP * getResources().getDisplayMetrics().density
                        && listener != null && !refreshing) {
                    refreshing = true;
                    listener.onRefresh();
                }
                pulled = 0;
                break;
        }
        lastY = ev.getY();
        // Every event still goes on to RecyclerView, so scrolling works as usual during the pull.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || listener == null || loadingMore || noMore || refreshing
                || !(getLayoutManager() instanceof LinearLayoutManager)) return;
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        int count = manager.getItemCount();
        // count - 1 is the last index, so with 20 items the load starts when position 19 is
        // visible. An empty list never loads more.
        if (count > 0 && manager.findLastVisibleItemPosition() >= count - 1) {
            loadingMore = true;
            listener.onLoadMore();
        }
    }
}
