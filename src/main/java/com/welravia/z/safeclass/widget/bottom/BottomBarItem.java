/*
 * One bottom navigation tab: centered text whose selected flag and color change together through
 * setStatus.
 */
package com.welravia.z.safeclass.widget.bottom;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.welravia.z.safeclass.R;

/**
 * 底部导航的一项
 */
public class BottomBarItem extends TextView {

    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Every item starts unselected; BottomBarLayout selects one once it is bound to a pager.
        setStatus(false);
    }

    public void setStatus(boolean selected) {
        setSelected(selected);
        // The selected flag is also set, so state-based drawables declared in the layout follow
        // the same status as the color.
        setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.colorPrimary : R.color.tab_normal));
    }
}
