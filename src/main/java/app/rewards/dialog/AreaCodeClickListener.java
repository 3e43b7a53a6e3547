/*
 * Handles a tap on one area code row by handing the chosen code to the bind-mobile fragment,
 * showing its full name in the country field, closing the fragment's popup and recording the row
 * as selected.
 */
package app.rewards.dialog;

import android.view.View;

import app.newuser.dialog.BindMobileFragment;
import app.newuser.dialog.CountryPickerListener;
import app.rewards.list.BaseItemAdapter;

import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;

public class AreaCodeClickListener implements View.OnClickListener {
    public final AreaCodeAdapter adapter;
    public final IRDataMng.Author.AreaCode areaCode;
    public final BaseItemAdapter.ItemViewHolder holder;

    @Override
    public void onClick(View v) {
        AreaCodePopup.AreaCodeCallback callback = adapter.popup.listener;
        if (callback != null) {
            // The cast requires the popup's callback to be a CountryPickerListener; any other
            // callback type throws ClassCastException here.
            CountryPickerListener pickerListener = (CountryPickerListener) callback;
            BindMobileFragment fragment = pickerListener.fragment;
            fragment.selectedAreaCode = areaCode;
            fragment.countryEditTxt.setText(areaCode.fullName);
            pickerListener.fragment.countryPopup.dismiss();
        }
        // Runs even when there is no callback, so the next getView colours this row as selected.
        adapter.popup.selectedIndex = holder.position;
    }

    public AreaCodeClickListener(AreaCodeAdapter adapter, IRDataMng.Author.AreaCode areaCode, BaseItemAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.areaCode = areaCode;
        this.holder = holder;
    }
}
