package app.web;

import android.content.Context;

import app.util.Utils;

/**
 * left, top, right and bottom are pixels after resolve. leftDp, topDp, width and height are dp
 * inputs.
 */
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
     * This must run before contains. At 2 px per dp, leftDp 10 and width 50 give left 20 and right
     * 120.
     */
    public void resolve(Context context)
    {
        left = Utils.dpToPx(context, leftDp);
        top = Utils.dpToPx(context, topDp);
        float w = Utils.dpToPx(context, width);
        float h = Utils.dpToPx(context, height);
        right = left + w;
        bottom = top + h;
    }

    /**
     * Edges are inclusive. Before resolve all bounds are 0, so only (0, 0) matches.
     */
    public boolean contains(float x, float y)
    {
        return left <= x && x <= right && top <= y && y <= bottom;
    }
}
