/*
 * Rectangle for touch hit testing. Offsets and size are given in dp, and resolve converts them
 * into the pixel edges that contains tests against. resolve must run before contains, because the
 * edges start at zero.
 */
package app.web;

import app.util2.AndroidUtil;
import android.content.Context;


public class TouchArea
{
    public float leftDp;
    public float topDp;

    public float left;
    public float top;
    public float right;
    public float bottom;

    public float width;
    public float height;

    public String posKey;

    public String name;
    public String url;

    public boolean clickable;
    public boolean enabled;

    /**
     * width and height stay in dp; only the local pixel copies are used. Example: if dpToPx gives
     * 20 for leftDp and 200 for width, left is 20 and right is 220.
     */
    public void resolve(Context context)
    {
        left = AndroidUtil.dpToPx(context, leftDp);
        top = AndroidUtil.dpToPx(context, topDp);
        float w = AndroidUtil.dpToPx(context, width);
        float h = AndroidUtil.dpToPx(context, height);
        right = left + w;
        bottom = top + h;
    }

    public boolean contains(float x, float y)
    {
        // All four edges are inclusive, so a point exactly on the border counts as inside.
        return left <= x && x <= right && top <= y && y <= bottom;
    }
}
