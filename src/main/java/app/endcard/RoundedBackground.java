package app.endcard;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded rectangle filled with shadow.fillColor that casts a blurred shadow. The shape is inset
 * by the blur radius, so the shadow is drawn inside the view's bounds. Sizes are multiplied by
 * scale.
 */
public class RoundedBackground extends Drawable {

    /** The view holder that owns the view this background is set on. */
    public interface Host {
    }

    public static class Shadow {
        public int blurRadius;
        public int offsetX;
        public int offsetY;
        public int shadowColor;
        public int fillColor;
    }

    public float scale = 1f;
    public Shadow shadow = new Shadow();
    public int cornerRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;

    public void setCornerRadii(int radius) {
        cornerRadius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float inset = shadow.blurRadius * scale;
        RectF shape = new RectF(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        paint.setColor(shadow.fillColor);
        paint.setAlpha((shadow.fillColor >>> 24) * alpha / 255);
        // The shadow layer needs a software layer on the view, which ShadowRunnable sets.
        paint.setShadowLayer(shadow.blurRadius * scale, shadow.offsetX * scale, shadow.offsetY * scale, shadow.shadowColor);
        canvas.drawRoundRect(shape, cornerRadius * scale, cornerRadius * scale, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
