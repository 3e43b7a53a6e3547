package com.talrinix.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.util2.AndroidUtil;

/**
 * A close button drawn as a cross in the given colour across the whole view.
 */
public class DrawCrossMarkView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawCrossMarkView(Context context, int color) {
        super(context);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AndroidUtil.dpToPx(context, 2));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        float right = getWidth() - inset;
        float bottom = getHeight() - inset;
        canvas.drawLine(inset, inset, right, bottom, paint);
        canvas.drawLine(right, inset, inset, bottom, paint);
    }
}
