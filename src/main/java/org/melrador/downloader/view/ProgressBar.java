/*
 * Horizontal progress bar view drawn as two rounded rectangles: a full-size background and a front
 * bar whose width is the progress share of the canvas width. Colors and corner radius live in
 * public fields, and the setters update them and invalidate so the next onDraw repaints.
 */
package org.melrador.downloader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.util2.AndroidUtil;

public class ProgressBar extends View {
    public int bgColor = AndroidUtil.toOpaqueColor(0xffffff);
    public int frontColor = AndroidUtil.toOpaqueColor(0x333333);
    public Paint bgPaint = new Paint();
    public Paint frontPaint = new Paint();
    public float radius;
    /**
     * Percentage of the width filled; 60 until the field is changed, and assigning it directly
     * does not trigger a redraw.
     */
    public int progress = 60;

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the will-not-draw flag so onDraw is called for this view.
        setWillNotDraw(false);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //bg
        bgPaint.setColor(bgColor);
        Path path = new Path();
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        // One radius for all four corners; the default 0 gives square corners.
        path.addRoundRect(rect, new float[] { radius, radius, radius, radius, radius, radius, radius, radius }, Path.Direction.CW);
        canvas.drawPath(path, bgPaint);

        //progress
        frontPaint.setColor(frontColor);
        Path path2 = new Path();
        // Integer arithmetic: the product is divided by 100 and truncated, e.g. width 250 at
        // progress 60 gives 15000 / 100 = 150 pixels.
        RectF rect2 = new RectF(0, 0, canvas.getWidth() * progress / 100, canvas.getHeight());
        path2.addRoundRect(rect2, new float[] { radius, radius, radius, radius, radius, radius, radius, radius }, Path.Direction.CW);
        canvas.drawPath(path2, frontPaint);
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setFrtColor(int frtColor) {
        this.frontColor = frtColor;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }
}
