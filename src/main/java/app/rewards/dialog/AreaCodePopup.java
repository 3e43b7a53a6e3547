/*
 * Builds a 263 dp wide popup holding a ListView of area codes on a white background with rounded
 * corners and a faint outline, bound through an AreaCodeAdapter to the same list. The adapter and
 * the row click listener read and write this popup's areaCodes, listener and selectedIndex fields,
 * so those fields are state shared among the three classes.
 */
package app.rewards.dialog;

import app.util2.AndroidUtil;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;


import com.insta.rewards.R;

import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;

public class AreaCodePopup extends PopupWindow {

    public Context context;
    public List<IRDataMng.Author.AreaCode> areaCodes;
    public AreaCodeCallback listener;
    /**
     * Index of the highlighted row; it starts at the first entry and AreaCodeClickListener updates
     * it on each tap.
     */
    public int selectedIndex = 0;

    public AreaCodePopup(Context context, List<IRDataMng.Author.AreaCode> areaCodes, AreaCodeCallback listener) {
        this.context = context;
        this.areaCodes = areaCodes;
        this.listener = listener;
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(AndroidUtil.dpToPx(context, 263.0F));

        ListView listView = new ListView(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#ffffff"));
        background.setShape(GradientDrawable.RECTANGLE);
        background.setStroke(1, Color.parseColor("#24333333"));
        background.setCornerRadius(AndroidUtil.dpToPx(context, 10.0F));

        listView.setBackground(background);
        listView.setAdapter(new AreaCodeAdapter(this, context, this.areaCodes, R.layout.bind_mobile_item_pop));

        setContentView(listView);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Declares no methods; the click listener casts it to CountryPickerListener to reach the
     * fragment.
     */
    public interface AreaCodeCallback {
    }
}
