/*
 * Binds the area code rows shown in AreaCodePopup, keeping a reference to the popup so each row
 * can read the popup's code list and selected index.
 */
package app.rewards.dialog;

import android.content.Context;

import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;

import app.rewards.list.BaseItemAdapter;

public class AreaCodeAdapter extends BaseItemAdapter<IRDataMng.Author.AreaCode> {

    public final AreaCodePopup popup;

    public AreaCodeAdapter(AreaCodePopup popup, Context context, List<IRDataMng.Author.AreaCode> items, int layoutResId) {
        super(context, items, layoutResId);
        this.popup = popup;
    }
}
