package app.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import ads.talrinix.sdk.BTSdkManager;
import app.dialog.CloseDialog;
import app.log.upload.LogUploader;
import app.timing.LifecycleTracker;
import app.timing.PeriodicTrackTask;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.server.RewardsServer;
import testing.Backend;
import testing.Sdk;
import testing.AppRunner;

/**
 * After the SDK init a position loads its creative from the stand-in and shows as its config
 * says (width 0 inline over the activity, else in the close dialog); a tap in a touch area is
 * reported, and the report reaches the stand-in's log endpoint on the next tick.
 */
@RunWith(AppRunner.class)
public class PositionTest {
    private RewardsServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void htmlPositionOfWidth320ShowsInTheCloseDialog() {
        Sdk.init(101, activity);
        PositionImpl position = BTSdkManager.position.config;

        assertTrue(ShadowDialog.getLatestDialog() instanceof CloseDialog);
        assertTrue(position.dialog.isShowing());
        assertSame(position.dialog.layout, position.webView.getParent());
        assertTrue(shadowOf(position.webView).getLastLoadDataWithBaseURL().data.contains("creative_me.html"));

        // the page's hidePos dismisses its dialog
        position.controller.postMessage("{\"m\":\"hidePos\",\"d\":{}}");
        Sdk.waitFor(() -> !position.dialog.isShowing());
    }

    @Test
    public void zipPositionOfWidth0ShowsInlineAndReportsATapInItsTouchArea() {
        Sdk.init(102, activity);
        PositionImpl position = BTSdkManager.position.config;

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(content, position.webView.getParent().getParent());
        String url = shadowOf(position.webView).getLastLoadedUrl();
        assertEquals("file://" + activity.getFilesDir() + "/talrinix/pos/102/index.html", url);
        assertTrue(new File(url.substring(7)).exists());

        position.controller.postMessage("{\"m\":\"setInterceptAreas\",\"d\":{\"rects\":[{\"left\":0,\"top\":0,\"width\":40,\"height\":40}]}}");
        position.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        position.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        Sdk.waitFor(() -> logsText().contains("sdk_pos_click"));

        new PeriodicTrackTask(LifecycleTracker.LifecycleHolder.instance).run();
        Sdk.waitFor(() -> String.valueOf(server.lastBody("/log/v2")).contains("sdk_pos_click"));
        assertFalse(logsText().contains("sdk_pos_click"));
    }

    // the waiting log records, read under the uploader's lock as its writers hold it
    private static String logsText() {
        LogUploader uploader = LogUploader.getInstance();
        synchronized (uploader) {
            return uploader.logs.toString();
        }
    }
}
