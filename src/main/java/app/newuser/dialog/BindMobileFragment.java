/*
 * Shows the bind-phone popup card: a country picker, a phone field, a send-code button with a
 * resend countdown, a code field and a submit button. onViewCreated builds the views and wires
 * small listener classes, each holding this fragment and reading or writing its public fields such
 * as phoneNumber, verificationCode, selectedAreaCode, buttonState, countdownTimer and owTask. A
 * KeyboardVisibilityDetector on the activity content view calls back here to lift the card above
 * the keyboard and put it back. onDestroyView cancels any countdown, unregisters the detector and
 * hides the keyboard.
 */
package app.newuser.dialog;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.insta.rewards.R;

import java.util.List;
import java.util.Timer;

import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

import app.animation.BaseFragment;
import app.rewards.dialog.AreaCodePopup;
import app.offerwall.task.OfferWallTaskManager;
import app.strings.StringRes;
import app.ui.keyboard.KeyboardVisibilityDetector;
import app.util2.AndroidUtil;

public class BindMobileFragment extends BaseFragment implements KeyboardVisibilityDetector.KeyboardListener {
    // Value of buttonState before any state has been applied.
    public static final int STATE_NONE = 0;

    /**
     * TaskLoadCallback fills this with the first BindMobile task. It stays null when none come
     * back, and the submit request then omits offerId and clickId.
     */
    public OWTask owTask;

    /**
     * Both must be non-empty for BindSubmitClickListener to report a submit tap.
     */
    public String trackingClickEvent;
    public String trackingPage;

    /**
     * The send-button state last passed to updateSendButton. SendCodeClickListener acts only while
     * it is 1.
     */
    public int buttonState;
    public EditText phoneTxt;
    /**
     * Non-null only while a resend countdown runs. A send success starts a countdown only when
     * this is null, and CountdownTimerTask at zero or onDestroyView cancels and clears it.
     */
    public Timer countdownTimer;
    /**
     * Set to 60 when a countdown starts and decremented on the Timer's thread.
     */
    public int secondsLeft;
    public String verificationCode;
    public TextView verificationCodeBtn;
    public View containerView;
    public View cancelButton;
    /**
     * Card edges saved when the keyboard opens, so they can be restored when it closes.
     */
    public int containerBottom;
    public int containerTop;
    public String phoneNumber;
    public EditText editTxt;
    public List<IRDataMng.Author.AreaCode> areaCodeList;
    public ConstraintLayout countryLayout;
    public TextView countryEditTxt;
    public AreaCodePopup countryPopup;
    public IRDataMng.Author.AreaCode selectedAreaCode;

    public ConstraintLayout bodyLayout;
    /**
     * The listener classes cast this to PopupCallbackAdapter to reach its rewardsFragment, so any
     * other implementation makes that cast throw.
     */
    public BindFlowListener flowListener;
    /**
     * Set on the first onViewCreated, so the setup runs at most once per fragment instance.
     */
    public boolean initialized;

    public KeyboardVisibilityDetector globalLayoutWatcher = new KeyboardVisibilityDetector();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ir_frag_bind, container, false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the countdown, so its task no longer posts button updates once the view is gone.
        if(countdownTimer != null){
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // rootView is null when no content view was found, and in that case nothing was
        // registered.
        if (globalLayoutWatcher.rootView != null) {
            globalLayoutWatcher.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutWatcher);
        }
        AndroidUtil.hideKeyboard(getActivity());
    }

    @Override
    public void onKeyboardShown(final int keyboardHeight) {
        // Skips when there is no view, since the offset needs its height.
        if(getView() ==null) return;
        AndroidUtil.logLong("keyboard open with height: " + keyboardHeight,false);
        // Saved before moving, so onKeyboardHidden can return the card to these edges.
        containerBottom = containerView.getBottom();
        containerTop = containerView.getTop();
        // Distance to lift the card so its bottom meets the keyboard. For example, bottom 1800, view
        // height 2000 and keyboard 700 give 1800 - 1300 = 500 pixels.
        final int offset = containerBottom -(getView().getHeight() -keyboardHeight);
        AndroidUtil.logLong("bottomBarHeight " + AndroidUtil.getNavigationBarHeight()*2,false);
        AndroidUtil.runDelayedOnMain(new Runnable() {
            @Override
            public void run() {
                containerView.setTop(containerTop-offset);
                containerView.setBottom(containerBottom-offset);
            }
        },250);
    }

    @Override
    public void onKeyboardHidden() {
        AndroidUtil.logLong("keyboard closed",false);
        if(getView() ==null) return;
        getView().getHeight();
        // Restores the edges saved by the last onKeyboardShown. They are still 0 if that has never
        // run.
        containerView.setTop(containerTop);
        containerView.setBottom(containerBottom);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if(initialized) return;
        initialized = true;

        // The list must hold at least one entry. The first entry becomes the default selection,
        // and an empty list makes get(0) throw.
        areaCodeList = IRDataMng.INSTANCE().author.phoneList;
        selectedAreaCode = areaCodeList.get(0);

        getView().setOnClickListener(new FragmentRootClickListener(this));

        // The answer arrives in TaskLoadCallback, which may set owTask after the views below are
        // already wired.
        OfferWallTaskManager.getInstance().queryNewUserTask(OWTask.Code.BindMobile, 0, new TaskLoadCallback(this));

        countryEditTxt = getView().findViewById(R.id.tv_countries_number);
        countryEditTxt.setText(selectedAreaCode.fullName);
        countryEditTxt.setHint(StringRes.translate("Country"));
        countryLayout = getView().findViewById(R.id.cl_country);
        containerView = getView().findViewById(R.id.container);
        countryLayout.setOnClickListener(new CountrySelectClickListener(this));

        bodyLayout = getView().findViewById(R.id.cl_bind_mobile_body);
        containerView.setOnClickListener(new CardClickListener(this));

        GradientDrawable gbody = new GradientDrawable();
        gbody.setShape(GradientDrawable.RECTANGLE);
        gbody.setColor(Color.parseColor("#ffffff"));
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so the
        // top corners stay square and the bottom ones round by 18 dp.
        gbody.setCornerRadii(new float[]{0, 0, 0, 0, AndroidUtil.dpToPx(getContext(),18), AndroidUtil.dpToPx(getContext(),18),AndroidUtil.dpToPx(getContext(),18), AndroidUtil.dpToPx(getContext(),18)});
        bodyLayout.setBackground(gbody);

        GradientDrawable gcountry = new GradientDrawable();
        gcountry.setColor(Color.parseColor("#F4F7FE"));
        gcountry.setShape(GradientDrawable.RECTANGLE);
        gcountry.setCornerRadius(AndroidUtil.dpToPx(getContext(),10));
        countryLayout.setBackground(gcountry);

        cancelButton = getView().findViewById(R.id.close);
        cancelButton.setOnClickListener(new CloseClickListener(this));

        editTxt = getView().findViewById(R.id.mobile);
        editTxt.setHint(StringRes.translate("Phone number"));
        editTxt.addTextChangedListener(new PhoneInputWatcher(this));

        // The root must be focusable and focused to receive key events, which BackKeyListener uses
        // to close the popup on back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new BackKeyListener(this));

        // Reuses the same drawable instance already set on countryLayout.
        editTxt.setBackground(gcountry);

        verificationCodeBtn = getView().findViewById(R.id.btn_send);
        verificationCodeBtn.setText(StringRes.translate("Send"));
        verificationCodeBtn.setOnClickListener(new SendCodeClickListener(this));

        // Built once with the full area-code list. CountrySelectClickListener then toggles it open
        // and closed.
        countryPopup = new AreaCodePopup(getActivity(), areaCodeList, new CountryPickerListener(this));
        countryPopup.setOnDismissListener(new CountryPopupDismissListener(this));

        phoneTxt = getView().findViewById(R.id.checkcode);
        phoneTxt.setHint(StringRes.translate("Enter the code"));
        GradientDrawable ggedittxt = new GradientDrawable();
        ggedittxt.setColor(Color.parseColor("#F4F7FE"));
        ggedittxt.setShape(GradientDrawable.RECTANGLE);
        ggedittxt.setCornerRadius(AndroidUtil.dpToPx(getContext(),10));
        phoneTxt.setBackground(ggedittxt);
        phoneTxt.addTextChangedListener(new CodeInputWatcher(this));

        submitButton = getView().findViewById(R.id.btn_submit);
        submitButton.setText(StringRes.translate("Submit"));
        AndroidUtil.setRoundedBackground(submitButton, AndroidUtil.toOpaqueColor(0xAF66), AndroidUtil.dpToPx(getContext(),23));
        submitButton.setOnClickListener(new BindSubmitClickListener(this));

        // buttonState starts at STATE_NONE, so this first call differs from it and applies the
        // Send styling.
        updateSendButton(1);

        View contentView = getActivity().findViewById(android.R.id.content);
        globalLayoutWatcher.rootView = contentView;
        if (contentView != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutWatcher);
        }
        // Guarded so the fragment is never added twice to the detector's listeners.
        if (!globalLayoutWatcher.listeners.contains(this)) {
            globalLayoutWatcher.listeners.add(this);
        }
    }

    public TextView submitButton;

    // 1: ready to send, 2: sending, 3: counting down until a new code can be requested
    public final void updateSendButton(int state) {
        // Each state restyles only when it differs from buttonState, so repeated calls change
        // nothing.
        if (state == 1) {
            if(buttonState != state) {
                AndroidUtil.setRoundedBackground(verificationCodeBtn, AndroidUtil.toOpaqueColor(44902), AndroidUtil.dpToPx(getContext(),10));
                verificationCodeBtn.setTextColor(AndroidUtil.toOpaqueColor(16777215));
                verificationCodeBtn.setText(StringRes.translate("Send"));
            }
        } else if (state == 2) {
            if(buttonState != state) {
                AndroidUtil.setRoundedBackground(verificationCodeBtn, AndroidUtil.toOpaqueColor(44902), AndroidUtil.dpToPx(getContext(),10));
                verificationCodeBtn.setTextColor(AndroidUtil.toOpaqueColor(16777215));
                verificationCodeBtn.setText(StringRes.translate("Sending"));
            }
        } else if (state == 3) {
            if(buttonState != state) {
                AndroidUtil.setRoundedBackground(verificationCodeBtn, AndroidUtil.toOpaqueColor(1342222182), AndroidUtil.dpToPx(getContext(),10));
                verificationCodeBtn.setTextColor(AndroidUtil.toOpaqueColor(16777215));
            }
            // State 3 rewrites the text on every call because the seconds change. The pattern is
            // translated and then formatted, so 7 seconds left gives Send(07) with the
            // untranslated pattern.
            String seconds = String.format(StringRes.translate("Send(%02d)"), this.secondsLeft);
            verificationCodeBtn.setText(seconds);
        }
        // Any other value restyles nothing but is still stored, after which SendCodeClickListener
        // ignores taps.
        buttonState = state;
    }

    public interface BindFlowListener {
    }
}
