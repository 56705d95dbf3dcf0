/*
 * Stand-in for the customised jwenfeng PullToRefreshLayout (not served here). Its first child is the
 * content: a pull down while the content is at its top calls refresh, a pull up while it is at its
 * end calls loadMore, once each until finishRefresh / finishLoadMore.
 */
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {

    private final int touchSlop;
    private RefreshListener refreshListener;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private boolean dragging;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void finishLoadMore() {
        loadingMore = false;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** The pull the distance dy (positive: down) asks for: 1 refresh, -1 load more, 0 none. */
    private int pullFor(float dy) {
        View content = content();
        if (content == null || Math.abs(dy) <= touchSlop) {
            return 0;
        }
        if (dy > 0 && !content.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < 0 && !content.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging = pullFor(ev.getY() - downY) != 0;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int pull = pullFor(ev.getY() - downY);
                dragging = false;
                if (refreshListener == null) {
                    return true;
                }
                if (pull > 0 && !refreshing) {
                    refreshing = true;
                    refreshListener.refresh();
                } else if (pull < 0 && !loadingMore) {
                    loadingMore = true;
                    refreshListener.loadMore();
                }
                return true;
            default:
                return true;
        }
    }
}
