/*
 * When the country popup closes, turns the arrow icon back to 0 degrees over 300 ms, undoing the
 * 180-degree turn made when it opened.
 */
package app.newuser.dialog;

import android.widget.PopupWindow;

import com.insta.rewards.R;

public class CountryPopupDismissListener implements PopupWindow.OnDismissListener {
    public final BindMobileFragment fragment;

    public CountryPopupDismissListener(BindMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        this.fragment.getView().findViewById(R.id.iv_country_more).animate().setDuration(300).rotation(0).start();
    }
}
