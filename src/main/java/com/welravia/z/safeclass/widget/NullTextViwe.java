/*
 * A TextView that keeps its inflated text as a fixed label and shows that label followed by a
 * value.
 */
package com.welravia.z.safeclass.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带标签的TextView：显示布局中的标签加上值，值为null时只显示标签
 */
public class NullTextViwe extends TextView {
    private final CharSequence label;

    public NullTextViwe(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read in the constructor, so the label is the text from the layout attributes, captured
        // before any addText call.
        label = getText();
    }

    public void addText(String value) {
        // For example, with label "Size: ", addText("3") shows "Size: 3" and addText(null) shows
        // "Size: ".
        setText(label + (value == null ? "" : value));
    }
}
