/*
 * Detects the soft keyboard on each global layout pass by comparing the root view's height with
 * the window's visible frame, and notifies every registered listener only when the visible or
 * hidden state flips. rootView must be assigned and the detector registered as a layout listener
 * before it does anything.
 */
package app.ui.keyboard;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {
    public View rootView;
    public boolean keyboardVisible = false;
    public int keyboardHeight = 0;
    
    public List<KeyboardListener> listeners = new ArrayList<>();
    
    public interface KeyboardListener {
        void onKeyboardShown(int height);
        void onKeyboardHidden();
    }
    
    
    @Override
    public void onGlobalLayout() {
        if (rootView == null) return;
        
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        
        // 计算被遮挡区域高度（键盘高度）
        int screenHeight = rootView.getRootView().getHeight();
        // Everything the visible frame doesn't cover is counted, system bars included; e.g. a 2400
        // px root with a frame from 0 to 1500 gives 900 px, which exceeds a 600 px threshold at
        // density 3.
        int keypadHeight = screenHeight - (r.bottom - r.top);
        
        // 键盘高度判断阈值（200dp）
        float threshold = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 200, rootView.getContext().getResources().getDisplayMetrics());
        
        // State changes only when the height crosses the threshold, and a height exactly equal to
        // it changes nothing. keyboardHeight keeps its last shown value after the keyboard hides.
        if (keyboardVisible) {
            // 键盘已显示，检查是否隐藏
            if (keypadHeight < threshold) {
                // 键盘已隐藏
                keyboardVisible = false;
                for (KeyboardListener listener : listeners) {
                    if (listener != null) {
                        listener.onKeyboardHidden();
                    }
                }
            }
        } else {
            // 键盘未显示，检查是否显示
            if (keypadHeight > threshold) {
                // 键盘已显示，保存键盘高度
                keyboardVisible = true;
                keyboardHeight = keypadHeight;
                
                for (KeyboardListener listener : listeners) {
                    if (listener != null) {
                        listener.onKeyboardShown(keyboardHeight);
                    }
                }
            }
        }
    }
}
