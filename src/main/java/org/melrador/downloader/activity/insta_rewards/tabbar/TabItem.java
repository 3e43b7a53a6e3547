/*
 * A bottom-bar tab with an icon, a label and a red-point count badge, plus normal and selected
 * image ids and colours. setup stores both states and shows the normal one. updateSelected
 * switches only when the state changes, and refresh replaces the image ids and redraws the current
 * state.
 */
package org.melrador.downloader.activity.insta_rewards.tabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.insta.rewards.R;

import app.util2.AndroidUtil;

public class TabItem extends RelativeLayout {

    public ImageView image;
    public TextView title;

    public int normalImage;
    public int selectedImage;

    public int normalColor;
    public int selectedColor;

    public boolean selected;

    /**
     * A count of zero or below hides the badge but still writes its text. For example, 3 shows "3"
     * and 0 leaves the badge invisible with text "0".
     */
    public void updateRedPoint(int i ) {
        AndroidUtil.logLong("TabItem updateRedPoint " + i, false);


        // INVISIBLE, not GONE, so the badge keeps its space in the layout.
        redPoint.setVisibility(i <= 0 ? INVISIBLE : VISIBLE);

        redPoint.setText(i + "");
    }

    /**
     * Bound in the constructor, so updateRedPoint works as soon as the item is built.
     */
    public TextView redPoint;

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.ir_tabbar_item, this);

        image = (ImageView) findViewById(R.id.view_image);
        title = (TextView) findViewById(R.id.view_title);

        redPoint = (TextView) findViewById(R.id.red_point);
    }

    public void setup(int normalImage, int selectedImage, String title,
                      int normalColor, int selectedColor) {

        this.normalImage = normalImage;
        this.selectedImage = selectedImage;

        this.normalColor = normalColor;
        this.selectedColor = selectedColor;

        image.setImageResource(normalImage);

        this.title.setText(title);
        this.title.setTextColor(normalColor);
    }

    /**
     * Unlike updateSelected, this repaints even when the state has not changed, so new icons show
     * at once. The colours are not replaced.
     */
    public void refresh(int normalImage, int selectedImage) {

        this.normalImage = normalImage;
        this.selectedImage = selectedImage;

        if (selected) {

            image.setImageResource(this.selectedImage);
            title.setTextColor(this.selectedColor);
        }
        else {

            image.setImageResource(this.normalImage);
            title.setTextColor(this.normalColor);
        }
    }

    public void setSelect(boolean selected) {

        updateSelected(selected);
    }

    public void updateSelected(boolean selected) {

        // Does nothing when the state is unchanged, so repeated selectTab calls cost nothing.
        if (selected == this.selected) {
            return;
        }

        this.selected = selected;

        if (selected) {

            image.setImageResource(this.selectedImage);
            title.setTextColor(this.selectedColor);
        }
        else {

            image.setImageResource(this.normalImage);
            title.setTextColor(this.normalColor);
        }
    }
}
