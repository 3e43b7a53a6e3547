package org.melrador.downloader.ui;

import android.graphics.Color;
import android.view.Window;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's activities: keeps the status bar's colour, icon shade and visibility, and
 * applies them again when the activity resumes (PsApp calls refreshStatusBar).
 */
public class BaseActivity extends FragmentActivity {
    public int statusBarColor = Color.TRANSPARENT;
    public boolean lightStatusBar = true;
    public boolean statusBarVisible = true;

    // a page colour with dark status bar icons
    public void setStatusBarColor(int color) {
        statusBarColor = color;
        lightStatusBar = true;
        refreshStatusBar();
    }

    // a colour with the icon shade that stays readable on it
    public void setStatusBarColor2(int color) {
        statusBarColor = color;
        lightStatusBar = ColorUtils.calculateLuminance(color | 0xFF000000) > 0.5;
        refreshStatusBar();
    }

    public void applyStatusBarVisibility(boolean visible) {
        statusBarVisible = visible;
        refreshStatusBar();
    }

    public void refreshStatusBar() {
        Window window = getWindow();
        window.setStatusBarColor(statusBarColor);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(lightStatusBar);
        if (statusBarVisible) {
            controller.show(WindowInsetsCompat.Type.statusBars());
        } else {
            controller.hide(WindowInsetsCompat.Type.statusBars());
        }
    }
}
