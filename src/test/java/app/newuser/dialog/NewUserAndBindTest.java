package app.newuser.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.api.request.ApiRequests;
import app.event.bus.EventBus;
import app.rewards.home.RewardsFragment;

import com.insta.rewards.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.MainActivity;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.dialog.reward.OWTaskRewardPop;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.RewardsServer;
import testing.App;
import testing.Backend;
import testing.AppRunner;

/**
 * From the app's start (the rewards page MainActivity adds): the new-user popup's claim, and the bind-mobile
 * popup's number check, code request and submit, against the backend stand-in.
 */
@RunWith(AppRunner.class)
public class NewUserAndBindTest implements EventBus.EventReceiver {
    private RewardsServer server;
    private MainActivity activity;
    private final List<Message> meEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        EventBus.getInstance().register("HN_Me", this);
        // the start: the SDK config in, RewardsFragment registers the user
        activity = App.launch().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Override
    public void onMessage(String name, Message msg) {
        Message copy = new Message();
        copy.copyFrom(msg);
        meEvents.add(copy);
    }

    @Test
    public void newUserClaimCreditsTheBonusThenTheRewardPopupShows() throws Exception {
        NewUserDialog popup = (NewUserDialog) popup("NewerFrag");
        assertEquals("+ 1000", popup.coinView.getText().toString());
        popup.getFreeButton.performClick();
        String uid = ApiRequests.getInstance().userId;
        App.waitFor(() -> server.coins(uid) == 1000);
        App.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("NewerFrag") == null);
        // user info, the task lists and the share configs come in; then the popup shows
        App.waitFor(() -> ShadowDialog.getLatestDialog() instanceof OWTaskRewardPop);
        assertEquals("+1000", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.coin)).getText().toString());
    }

    @Test
    public void bindRefusesANumberTheAreaCodeRejectsBeforeAnyRequest() throws Exception {
        BindMobileFragment bind = openBind();
        // the user's country (the device's, US) first
        assertEquals("United States", bind.countryEditTxt.getText().toString());
        bind.countryLayout.performClick();
        ListView areas = (ListView) bind.countryPopup.getContentView();
        areas.getAdapter().getView(1, null, areas).performClick();
        assertEquals("India", bind.countryEditTxt.getText().toString());
        assertEquals("+91", bind.selectedAreaCode.areaCode);

        bind.editTxt.setText("12345");
        bind.verificationCodeBtn.performClick();
        idle();
        assertEquals("Your phone number is invalide, please check it", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("/api/user/phone/getVerificationCode/v2"));
    }

    @Test
    public void bindWithAWrongCodeFailsAndWithTheSentCodeBindsAndSendsHnMe6() throws Exception {
        BindMobileFragment bind = openBind();
        bind.editTxt.setText("9876543210");
        bind.verificationCodeBtn.performClick();
        App.waitFor(() -> server.verificationCode("9876543210") != null && bind.buttonState == 3);
        assertTrue(bind.verificationCodeBtn.getText().toString().startsWith("Send("));

        bind.phoneTxt.setText("1");
        bind.submitButton.performClick();
        App.waitFor(() -> "Bind failed, please try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(meEvents.isEmpty());

        bind.phoneTxt.setText(server.verificationCode("9876543210"));
        bind.submitButton.performClick();
        App.waitFor(() -> !meEvents.isEmpty());
        assertEquals(6, meEvents.get(0).what);
        assertEquals("bind_mobile", ((IRDataMng.WVCallback) meEvents.get(0).obj).callback);
        App.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("BindMobileFrag") == null);
        assertEquals(500, server.coins(ApiRequests.getInstance().userId));
    }

    // the new user closes the new-user popup, then taps the bind-mobile task (HN_PopFrag 1)
    private BindMobileFragment openBind() throws Exception {
        NewUserDialog newUser = (NewUserDialog) popup("NewerFrag");
        newUser.closeButton.performClick();
        App.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("NewerFrag") == null);
        EventBus.dispatchMessage("HN_PopFrag", 1, null);
        return (BindMobileFragment) popup("BindMobileFrag");
    }

    private Fragment popup(String tag) throws Exception {
        App.waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
