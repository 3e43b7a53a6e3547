package app.resources;

import com.insta.rewards.R;

/**
 * Drawable ids read by the push service.
 */
public final class ResourceIds {

    public static final int push_logo = R.drawable.push_logo;
}
