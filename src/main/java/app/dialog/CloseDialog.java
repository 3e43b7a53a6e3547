/*
 * Hosts a caller-supplied view in a full-screen, non-cancelable dialog with a small close cross in
 * the top-right corner. The constructor only builds the container and the button. onCreate, which
 * runs when the dialog is first shown, moves the content into the container, stacks the button
 * above it and stretches the window. The button's click and any setup failure both go through the
 * overriding dismiss, which reports errors instead of letting them propagate. closeButton is
 * public so other code, such as ToggleVisibilityTask, can show or hide it later.
 */
package app.dialog;

import app.util2.AndroidUtil;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.timing.CallerInfo;
import app.report.ReportHelper;

import com.insta.rewards.R;
import com.talrinix.sdk.view.DrawCrossMarkView;

public class CloseDialog
    extends Dialog
{
    /**
     * The shown view. onCreate detaches it from any previous parent, since a view can belong to
     * only one parent.
     */
    public View content;

    public RelativeLayout layout;
    public DrawCrossMarkView closeButton;

    public CloseDialog(Context context, View content)
    {
        super(context, R.style.TalriNixFullScreenDialog);
        layout = new RelativeLayout(context);
        this.content = content;

        // The cross is wired here but is only added to the layout in onCreate, after the content.
        closeButton = new DrawCrossMarkView(context, Color.GRAY);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        int size = AndroidUtil.dpToPx(context, 20f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // setMargins takes pixels, so this 30 is not scaled by screen density, unlike the 20 dp
        // button size.
        int margin = 30;
        params.setMargins(margin, margin, margin, margin);
        closeButton.setLayoutParams(params);
        closeButton.clearAnimation();  // 消除动画
    }

    @Override
    public void dismiss()
    {
        // super.dismiss can throw, for example when the window is already gone; the error is
        // reported and printed instead of crashing the caller.
        try
        {
            super.dismiss();
        }
        catch (Exception e)
        {
            ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // Without this removal, addView below would throw IllegalStateException for a view
            // that still has a parent.
            if (content != null && content.getParent() != null)
            {
                ViewGroup contentParent = (ViewGroup) content.getParent();
                contentParent.removeView(content);
            }

            if (layout != null)
            {
                RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                contentParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                layout.addView(content, contentParam);

                // Added after the content so RelativeLayout draws it on top and it gets touches
                // first in its corner.
                layout.addView(closeButton);

                setContentView(layout);
            }
            // Back presses and outside taps are ignored, so the close button or code calling
            // dismiss are the only ways out.
            setCancelable(false);
            setCanceledOnTouchOutside(false);

            Window window = getWindow();
            if (window != null)
            {
                if (window.getAttributes() != null)
                {
                    window.setWindowAnimations(R.style.DialogAnimations);
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.gravity = Gravity.CENTER;
                    window.setAttributes(params);
                }
            }
        }
        catch (Exception e)
        {
            // Any setup failure is reported and the dialog is closed rather than left half-built.
            ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            dismiss();
        }
    }
}
