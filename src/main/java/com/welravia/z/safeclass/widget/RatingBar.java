/*
 * Builds a row of five star TextViews that setSelectedNumber colors on or off. The layout takes
 * every touch for itself, and on release it picks the first star whose right edge lies past the
 * touch x. It lights the stars up to and including that one and reports the result to the
 * listener.
 */
package com.welravia.z.safeclass.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravia.z.safeclass.R;

/**
 * 五星评分：点按某颗星选中到该星为止
 */
public class RatingBar extends LinearLayout {
    private static final int STARS = 5;
    private OnStarChangeListener listener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STARS; i++) {
            TextView star = new TextView(context);
            star.setText("★");
            star.setTextSize(24);
            star.setPadding(4, 0, 4, 0);
            addView(star);
        }
        // Starts with every star off.
        setSelectedNumber(0);
    }

    public void setSelectedNumber(int number) {
        // Stars with an index below number get the on color; 0 clears them all, and 5 or more
        // fills them all.
        for (int i = 0; i < STARS; i++) {
            ((TextView) getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(), i < number ? R.color.star_on : R.color.star_off));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps it from the star children, so this layout's onTouchEvent
        // sees the whole gesture.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release changes the rating; down and move events are consumed without any
        // effect.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < STARS; i++) {
                // Take stars 40 px wide each: a release at x=90 falls before the third star's
                // right edge at 120, so i=2 and three stars light. The last-index test makes a
                // release right of the final star select all five.
                if (event.getX() < getChildAt(i).getRight() || i == STARS - 1) {
                    setSelectedNumber(i + 1);
                    if (listener != null) {
                        // The listener gets the star count as mark and the zero-based index of the
                        // tapped star as position.
                        listener.OnStarChanged(i + 1, i);
                    }
                    break;
                }
            }
        }
        // Returning true claims the gesture, so the ACTION_UP reaches this view.
        return true;
    }

    public void setRatingListener(OnStarChangeListener listener) {
        this.listener = listener;
    }

    public interface OnStarChangeListener {
        /**
         * @param mark     选中的星数
         * @param position 点按的星，从0开始
         */
        void OnStarChanged(float mark, int position);
    }
}
