/*
 * Base popup dialog that keeps the context, a PopupCondition and a PopupHost for subclasses;
 * onCreate calls buildContent first, then sets the window's width, height and gravity and its
 * background drawable. PopupCondition's default check always passes, and PopupHost declares no
 * methods.
 */
package app.dialog.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.insta.rewards.R;

public class PopupDialog extends Dialog {
    public PopupHost host;
    public PopupCondition condition;
    public Context context;

    public PopupDialog(Context context, PopupCondition con, PopupHost host) {
        super(context, R.style.TransDialog);
        this.condition = con;
        this.host = host;
        this.context = context;
    }

    // Builds the dialog content; the base class has none.
    public void buildContent() {
        throw null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is built before the window attributes are changed, so the sizing and background
        // apply to the window that already holds the subclass's views.
        buildContent();

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = -1;
        params.height = -1;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        int bg = R.drawable.sp_dlg_background;
        window.setBackgroundDrawableResource(bg);
    }

    public interface PopupHost {

    }

    public static class PopupCondition {
        public boolean check() {
            return true;
        }

        @Override
        public boolean equals(Object o) {
            return false;
        }
    }
}
