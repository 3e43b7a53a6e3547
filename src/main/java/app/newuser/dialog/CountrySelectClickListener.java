/*
 * Toggles the country popup from the country row. An open popup is dismissed, while a closed one
 * turns the arrow icon 180 degrees and drops down below the row.
 */
package app.newuser.dialog;

import android.view.View;
import android.widget.PopupWindow;

import com.insta.rewards.R;

public class CountrySelectClickListener implements View.OnClickListener {

    public final BindMobileFragment fragment;

    public CountrySelectClickListener(BindMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PopupWindow popup = this.fragment.countryPopup;
        if (popup != null) {
            if (popup.isShowing()) {
                // Dismissing triggers CountryPopupDismissListener, which turns the arrow back.
                this.fragment.countryPopup.dismiss();
            } else {
                this.fragment.getView().findViewById(R.id.iv_country_more).animate().setDuration(300).rotation(180).start();
                // Shown under the tapped row, offset 20 pixels down.
                this.fragment.countryPopup.showAsDropDown(v,0,20);
            }
        }
    }
}
