/*
 * Shows one of four states in a frame: the content children from the layout, an error text, an
 * empty text or a progress bar. onFinishInflate appends the three state views after the inflated
 * children and then reapplies the stored state. setViewState switches visibility by matching each
 * child against stateViews, and any child not found there counts as content, state 0.
 */
package com.welravia.z.safeclass.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welravia.z.safeclass.R;

import java.util.Arrays;

/**
 * 多状态布局：0 内容，1 错误，2 空，3 加载中。布局中的子View即内容。
 */
public class MultiStateView extends FrameLayout {
    /**
     * Holds the last requested state; onFinishInflate applies it again once the state views exist.
     */
    private int viewState = 0;
    /**
     * Index 0 stays null, so content children are found by their absence from this array.
     */
    private final View[] stateViews = new View[4];

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        stateViews[1] = stateText(R.string.state_error);
        stateViews[2] = stateText(R.string.state_empty);
        stateViews[3] = new ProgressBar(getContext());
        for (int i = 1; i < 4; i++) {
            addView(stateViews[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        setViewState(viewState);
    }

    private TextView stateText(int text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        return view;
    }

    public void setViewState(int state) {
        viewState = state;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int index = Arrays.asList(stateViews).indexOf(child);
            // A child missing from the array (-1) maps to 0, so state 0 shows every layout child;
            // state 3 shows only the ProgressBar; a state outside 0..3 hides every child.
            child.setVisibility((index < 0 ? 0 : index) == state ? VISIBLE : GONE);
        }
    }

    public int getViewState() {
        return viewState;
    }
}
