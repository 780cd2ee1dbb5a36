// Stand-in for the SwipeToLoadLayout library (not served here): a frame around its list (the first
// child, swipe_target in the layouts). Pulling the list down at its top starts a refresh, pulling it up
// at its bottom starts a load-more; setRefreshing/setLoadingMore(true) start them too. Each start calls
// the listener once; false ends it. No header or footer is drawn.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeToLoadLayout extends FrameLayout {
    private static final int PULL_DP = 64;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mPulling;
    private float mDownY;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    public void setRefreshing(boolean refreshing) {
        if (mRefreshing == refreshing) {
            return;
        }
        mRefreshing = refreshing;
        if (refreshing && mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (mLoadingMore == loadingMore) {
            return;
        }
        mLoadingMore = loadingMore;
        if (loadingMore && mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }

    /**
     * Watches the drag without taking it from the list: once it passes PULL_DP while the list can't
     * scroll further that way, it starts a refresh (down) or a load-more (up), once per gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = true;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPulling && !mRefreshing
                && !mLoadingMore) {
            View target = getChildAt(0);
            float dy = ev.getY() - mDownY;
            float pull = PULL_DP * getResources().getDisplayMetrics().density;
            if (dy > pull && !target.canScrollVertically(-1)) {
                mPulling = false;
                setRefreshing(true);
            } else if (dy < -pull && !target.canScrollVertically(1)) {
                mPulling = false;
                setLoadingMore(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
