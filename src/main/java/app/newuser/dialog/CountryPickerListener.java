/*
 * Passed to AreaCodePopup as its AreaCodeCallback, holding the fragment whose area codes the popup
 * lists.
 */
package app.newuser.dialog;

import app.rewards.dialog.AreaCodePopup;

public class CountryPickerListener implements AreaCodePopup.AreaCodeCallback {
    public final BindMobileFragment fragment;

    public CountryPickerListener(BindMobileFragment fragment) {
        this.fragment = fragment;
    }
}
