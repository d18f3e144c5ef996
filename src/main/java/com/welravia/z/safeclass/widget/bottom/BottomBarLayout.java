/*
 * Links the children, each of which must be a BottomBarItem, to a ViewPager in both directions. A
 * click on child i sets page i without animation. A page change selects the child with the same
 * index. select recolors every item and then notifies the optional listener with the chosen item
 * and its index.
 */
package com.welravia.z.safeclass.widget.bottom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 底部导航：点按一项切到对应页，切页时选中对应项
 */
public class BottomBarLayout extends LinearLayout {
    private OnItemSelectedListener listener;

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(final ViewPager viewPager) {
        for (int i = 0; i < getChildCount(); i++) {
            // Copied into a final local so each anonymous listener keeps its own index.
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing false skips the scroll animation between pages.
                    viewPager.setCurrentItem(position, false);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the current page at once, because the page listener only fires on later changes.
        select(viewPager.getCurrentItem());
    }

    /**
     * Every child is cast to BottomBarItem, so any other child type throws ClassCastException
     * here.
     */
    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((BottomBarItem) getChildAt(i)).setStatus(i == position);
        }
        if (listener != null) {
            listener.onItemSelected((BottomBarItem) getChildAt(position), position);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(BottomBarItem bottomBarItem, int position);
    }
}
