// Stand-in for SmartRefreshLayout (not served): a layout around its content. A pull down while
// the content is at its top refreshes, a pull up while it is at its bottom loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Tracks only the refresh state from vertical drags. Unlike the library, it moves no content and
 * shows no header or footer, and a release past the touch slop starts a refresh or load, where the
 * library needs a pull past its header's trigger height.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private boolean enableRefresh = true, enableLoadMore = true, noMoreData;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private RefreshState state = RefreshState.None;
    private final int touchSlop;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull(ev.getY() - downY) != RefreshState.None;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return true;
        }
        RefreshState pulled = pull(ev.getY() - downY);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulled != RefreshState.None) {
            state = pulled;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (pulled == RefreshState.PullDownToRefresh) {
                state = RefreshState.Refreshing;
                if (refreshListener != null) refreshListener.onRefresh(this);
            } else if (pulled == RefreshState.PullUpToLoad) {
                state = RefreshState.Loading;
                if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
            } else {
                state = RefreshState.None;
            }
        }
        return true;
    }

    /** What a pull of dy pixels would start now, None when nothing. */
    private RefreshState pull(float dy) {
        if (state == RefreshState.Refreshing || state == RefreshState.Loading) return RefreshState.None;
        if (dy > touchSlop && enableRefresh && !canScroll(this, -1)) return RefreshState.PullDownToRefresh;
        if (-dy > touchSlop && enableLoadMore && !noMoreData && !canScroll(this, 1)) return RefreshState.PullUpToLoad;
        return RefreshState.None;
    }

    private static boolean canScroll(View view, int direction) {
        if (view.getVisibility() != VISIBLE) return false;
        if (view.canScrollVertically(direction)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) return true;
            }
        }
        return false;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // Here the state goes back to None at once, where the library first plays a finishing
        // animation.
        if (state == RefreshState.Refreshing) state = RefreshState.None;
        return this;
    }

    public RefreshLayout finishLoadMore() {
        if (state == RefreshState.Loading) state = RefreshState.None;
        return this;
    }

    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        noMoreData = true;
        return this;
    }

    public RefreshLayout resetNoMoreData() {
        noMoreData = false;
        return this;
    }

    public RefreshState getState() {
        return state;
    }
}
