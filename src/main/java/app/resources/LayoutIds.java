package app.resources;

import com.insta.rewards.R;

/**
 * Layout ids read by the reward toast.
 */
public final class LayoutIds {

    public static final int insta_rewards_toast_layout = R.layout.insta_rewards_toast_layout;
}
