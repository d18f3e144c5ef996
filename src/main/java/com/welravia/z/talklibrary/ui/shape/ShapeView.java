/*
 * Draws one outlined shape, a rectangle or a circle, in a custom view. setRect stores the
 * rectangle's edges and color, switches to rectangle mode and requests a redraw. reset zeroes only
 * the geometry of the current mode and redraws.
 */
package com.welravia.z.talklibrary.ui.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

public class ShapeView extends View {

    private Paint mPaint;

    /**
     * 图形的展示类别：
     * 0:圆
     * 1:矩形
     */
    private int shapeType = 1;
    private float centerX, centerY, radius;
    private int left, top, right, bottom;

    public ShapeView(Context context) {
        super(context);
        initPaint();
    }


    private void initPaint() {
        // Converts 2 dp to pixels for the screen density; at density 3.0 this gives 6 px, and the
        // int cast drops any fraction.
        int lineWith = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeWidth(lineWith);
        // Stroke style draws outlines only, so shapes are never filled.
        mPaint.setStyle(Paint.Style.STROKE);
    }


    public void reset() {
        switch (shapeType) {
            case 0:
                centerX = 0;
                centerY = 0;
                radius = 0;
                break;
            case 1:
                left = 0;
                top = 0;
                right = 0;
                bottom = 0;
                break;
        }
        invalidate();
    }

    public void setRect(int left, int top, int right, int bottom, int color) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // One Paint serves both shape types, so this color also applies to a later circle.
        mPaint.setColor(color);
        shapeType = 1;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        switch (shapeType) {
            case 1:
                // A new Rect is built on every draw from the stored edges, in this view's own
                // pixel coordinates.
                canvas.drawRect(new Rect(left, top, right, bottom), mPaint);
                break;
            case 0:
                canvas.drawCircle(centerX, centerY, radius, mPaint);
                break;
        }
    }
}
