/*
 * A single invite tab made of an icon and a label inflated from a layout, with image ids and
 * colours for a normal and a selected state. setup stores both pairs and shows the normal one;
 * updateSelected switches to the matching pair when the state changes.
 */
package org.melrador.downloader.activity.insta_rewards.tabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.insta.rewards.R;

public class InviteTabItem extends RelativeLayout {

    public ImageView image;
    public TextView title;

    public int normalImage;
    public int selectedImage;

    public int normalColor;
    public int selectedColor;

    /**
     * Starts false, which matches the normal state that setup shows.
     */
    public boolean selected;

    public InviteTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.ir_tabbar_item_invite, this);

        image = (ImageView) findViewById(R.id.view_image);
        title = (TextView) findViewById(R.id.view_title);
    }

    /**
     * Must run before updateSelected, which reads the stored ids and colours. setup always shows
     * the normal state and does not reset selected.
     */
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
     * Same as updateSelected.
     */
    public void setSelect(boolean selected) {

        updateSelected(selected);
    }

    public void updateSelected(boolean selected) {

        // Does nothing when the state is unchanged, so repeated calls do not reload the image.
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
