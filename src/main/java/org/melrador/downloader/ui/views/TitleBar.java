/*
 * Title bar view that inflates its own layout, shows a title text and a back image, and reports
 * back clicks to a registered callback. A title or back visibility set before inflation finishes
 * is kept in a field and applied in onFinishInflate.
 */
package org.melrador.downloader.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.insta.rewards.R;

public class TitleBar extends FrameLayout implements View.OnClickListener {
    public String title;
    public ImageView backButton;
    public TextView titleView;
    public BackClickCallback callback;
    public boolean backHidden = false;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        //设置Layout布局
        LayoutInflater.from(context).inflate(R.layout.ui_title_bar, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        backButton = findViewById(R.id.back);
        // The child views exist only from here on, so the hidden state and title recorded earlier
        // by the setters are applied now; the back lookup must come before this call.
        setHideBackView(backHidden);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.title);
        setTitle(title);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // A back click with no callback registered is ignored.
            if (callback != null) {
                // 关闭所属的 Activity
                callback.onBackClick();
            }
        }
    }

    public void setCallback(BackClickCallback callback) {
        this.callback = callback;
    }

    public void setHideBackView(boolean hide) {
        backHidden = hide;
        if (backButton != null) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            backButton.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * 回调方法，返回按钮的单击
     */
    public interface BackClickCallback {
        void onBackClick();
    }

    public void setTitle(String title) {
        this.title = title;
        // Before inflation finishes titleView is null, so the value is only stored and shown later
        // in onFinishInflate.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

}
