package app.resources;

import com.insta.rewards.R;

/**
 * View ids of the reward toast's layout.
 */
public final class ViewIds {

    public static final int tv_push_title = R.id.tv_push_title;

    public static final int tv_push_content = R.id.tv_push_content;

    public static final int cl_push_bg = R.id.cl_push_bg;

    public static final int iv_coin = R.id.iv_coin;

    public static final int toast_coin = R.id.toast_coin;

    public static final int receive = R.id.receive;
}
