/*
 * Static helpers used across the app for threading, package queries, view tweaks, logging, URL
 * templating and color math. Several helpers that take no Context reach the process Application
 * through getApplication, which finds it by reflection, so their results depend on that lookup
 * succeeding. Logging goes through logLong, which is gated by AppSettings.logEnabled unless
 * forced. Main-thread work is posted to a Handler on the main Looper. replaceUrlPlaceholders pulls
 * values from the DeviceInfo singleton, which may build its parameter map on first use.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.util.Utils;
import app.settings.AppSettings;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;


public class AndroidUtil{
    /**
     * Reads package metadata from an APK file at path without installing it; returns null when the
     * archive cannot be parsed.
     */
    public static ApplicationInfo getArchiveAppInfo(String path, Context paramContext){
        PackageManager pm = paramContext.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (info == null) {
            return null;
        } else {
            ApplicationInfo appInfo = info.applicationInfo;
            // Archive info carries no install location, so both source paths are pointed at the
            // file; the label and icon lookups below read the APK's resources through these paths.
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            String name = pm.getApplicationLabel(appInfo).toString();
            String packageName = appInfo.packageName;
            String version = info.versionName;
            Drawable icon = pm.getApplicationIcon(appInfo);//得到应用程序图标 
            appInfo.loadIcon(pm);

            // Logs only when logging is enabled; the returned ApplicationInfo keeps the patched
            // paths.
            AndroidUtil.logLong("download item info:" + String.format("PackageName:%s, Vesion: %s, AppName: %s", packageName, version, name), false);
            return appInfo;
        }
    }

    /**
     * Finds the running Application without a Context by calling the hidden
     * ActivityThread.currentApplication, falling back to AppGlobals.getInitialApplication; returns
     * null if both reflective calls throw.
     */
    public static Application getApplication() {
        Application app = null;
        try {
            Class atClass = Class.forName("android.app.ActivityThread");
            Method method = atClass.getMethod("currentApplication");
            // Both methods are static, so the receiver passed to invoke is null.
            app = (Application) method.invoke(null, (Object[]) null);

        } catch (Exception e) {
            logLong(String.format("BTUtil::getApplication error, %s", e.getLocalizedMessage()), false);

            try {
                Class atClass = Class.forName("android.app.AppGlobals");
                Method method = atClass.getMethod("getInitialApplication");
                app = (Application) method.invoke(null, (Object[]) null);
            } catch (Exception ex) {
                logLong(String.format("BTUtil::getApplication error, %s", ex.getLocalizedMessage()), false);
            }
        }
        return app;
    }

    /**
     * 延迟在主线程执行
     *
     * @param r          运行的Runnable
     * @param delayMillis 延迟时间
     */
    public static void runDelayedOnMain(Runnable r, long delayMillis) {
        // A Handler bound to the main Looper runs r on the UI thread after at least delayMillis,
        // whatever thread calls this.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(r, delayMillis);
    }

    /**
     * 替换一些url预置变量
     */
    public static String replaceUrlPlaceholders(String url) {
        // Null or empty input yields null, not an empty string.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Each token is replaced only when present and its value is non-empty, otherwise the
        // literal token stays; with device-id abc, "x?d={did}&s={source}" becomes
        // "x?d=abc&s=android".
        if (url.contains("{did}")) {
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            // getParams may build the shared map on this call; if stored config is missing the map
            // is empty and {did} is left in place.
            String did = deviceInfo.getParams().get("device-id");
            if (!TextUtils.isEmpty(did)) {
                url = url.replace("{did}", did);
            }
        }

        if (url.contains("{url}")) {
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            // The {url} token takes the lan value from the same parameter map.
            String lan = deviceInfo.getParams().get("lan");
            if (!TextUtils.isEmpty(lan)) {
                url = url.replace("{url}", lan);
            }
        }

        if (url.contains("{source}")) {
            url = url.replace("{source}", "android");
        }

        if (url.contains("{bundle}")) {
            // Package name of the Application found by getApplication.
            String bundle = getApplication().getPackageName();
            if (!TextUtils.isEmpty(bundle)) {
                url = url.replace("{bundle}", bundle);
            }
        }

        if (url.contains("{opentype}")) {
            url = url.replace("{opentype}", "insta rewards");
        }

        if (url.contains("{mode}")) {
            // Unlike the tokens above, this one is replaced with AppSettings.type without an
            // emptiness check.
            url = url.replace("{mode}", AppSettings.type);
        }
        return url;
    }

    /**
     * Starts a new unpooled thread per call; nothing keeps or joins it.
     */
    public static void runInBackground(Runnable r) {
        Thread t = new Thread(r);
        t.start();
    }

    // run runnable on main thread
    public static void runOnMainThread(Runnable r) {
        if (r != null) {
            // A null callback is fine here, because Handler runs a posted Runnable itself instead
            // of passing it to handleMessage, so WeakHandler's forwarding is not involved.
            WeakHandler handler = new WeakHandler(null, Looper.getMainLooper());
            handler.postDelayed(r, 0L);
        }
    }

    /**
     * Linear scan over all installed packages with exact, case-sensitive matching; null or empty
     * names return false without querying.
     */
    public static boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        Context context = getApplication();
        PackageManager pm = context.getPackageManager();

        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null && packages.size() > 0) {
            Iterator<PackageInfo> packageInfoIterator = packages.iterator();
            while (packageInfoIterator.hasNext()) {
                PackageInfo packageInfo = packageInfoIterator.next();
                if (packageName.equals(packageInfo.packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 根据手机的分辨率dp 的单位 转成为px
     */
    public static int dpToPx(Context context, float dpValue) {
        Resources r = context.getResources();
        // applyDimension multiplies by the display density and the cast truncates, so 10dp at
        // density 2.625 gives 26.25 and returns 26.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, r.getDisplayMetrics());
        return (int) px;
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until an Activity appears; returns
     * null for a non-wrapper context or a chain with no Activity.
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity findActivityFromView(View view) {
        Context context = view.getContext();
        return findActivity(context);
    }

    public static int getNavigationBarHeight() {
        // Reads the framework's navigation_bar_height dimension, giving 0 when the resource is
        // absent.
        return getDimenSize("navigation_bar_height");
    }

    public static int getDimenSize(String dimenName) {
        int barHeight = 0;
        try {
            Context context = AndroidUtil.getApplication();
            Resources res = context.getResources();
            // getIdentifier returns 0 for an unknown name, and getDimensionPixelSize(0) then
            // throws NotFoundException, which is caught so the method returns 0.
            int resourceId = res.getIdentifier(dimenName, "dimen", "android");
            barHeight = res.getDimensionPixelSize(resourceId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return barHeight;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }

        // The input method service comes from the Application context; the keyboard is hidden only
        // when a view in the activity has focus and is attached to a window.
        Context context = getApplication();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void log(String msg) {
        logLong(msg, false);
    }

    // logs the message in chunks of 3072 characters, at most 100 chunks
    public static void logLong(String msg, boolean alwaysLog) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // Skips unless logging is enabled in AppSettings or alwaysLog forces it.
        if (!AppSettings.logEnabled && !alwaysLog) {
            return;
        }

        int maxLogSize = 1024 * 3;
        // Each chunk gets its own tag DemoLog0, DemoLog1 and so on; a 7000-character message logs
        // 0..3072, 3072..6144, then 6144..7000 under DemoLog2 and stops, and text past the
        // hundredth chunk is not logged.
        for (int i = 0, start = 0; i < 100; i++, start += maxLogSize) {
            int end = start + maxLogSize;
            if (msg.length() <= end) {
                Log.d("DemoLog" + i, msg.substring(start, msg.length()));
                break;
            }

            Log.d("DemoLog" + i, msg.substring(start, end));
        }
    }

    /**
     * Fills the view with a solid color, since both gradient stops are bgColor; roundRatio is the
     * corner radius in pixels for every corner, and null views are ignored.
     */
    public static void setRoundedBackground(View view, int bgColor, int roundRatio) {
        if (view == null) {
            return;
        }

        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{bgColor, bgColor});
        gradient.setCornerRadius(roundRatio);
        view.setBackground(gradient);
    }

    // posts the toast to the main thread
    public static void showToast(String message) {
        // Empty messages show nothing; the toast uses the Application context, so no Activity is
        // needed.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * An interrupt ends the sleep early and is only printed, so the caller cannot tell the wait
     * was cut short.
     */
    public static void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    public static void openBrowser(Context context, String url) {
        // A null context or url does nothing.
        if (context == null || url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Targets the default browser's package, and the cleared component lets the system pick a
        // matching activity within that package.
        intent.setPackage(Utils.getDefaultBrowserPackage());//设置包名
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        // setFlags replaces all flags; NEW_TASK is required when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 通过移位取出 ARGB 各分量，生成一个 32-Bit 颜色值
     */
    public static int toColor(Integer color) {
        // The mask keeps all 32 bits and each & 0xFF strips sign extension from negative ints, so
        // the result equals the input; 0x80FF0000 splits into a 0x80, r 0xFF, g 0, b 0 and
        // rebuilds to 0x80FF0000.
        Integer colorMask = 0xFFFFFFFF;
        color = color & colorMask;

        Integer a = (color >> 24) & 0xFF;
        Integer r = (color >> 16) & 0xFF;
        Integer g = (color >> 8) & 0xFF;
        Integer b = color & 0xFF;

        return Color.argb(a, r, g, b);
    }

    /**
     * 有的时候我们需要一个不透明的颜色值，就可以将颜色值通过与操作去掉前两位然后与 0xFF000000 通过取或操作，就会产生一个不透明的颜色值
     */
    public static int toOpaqueColor(Integer color) {
        // Keeps the RGB bits and forces alpha to 0xFF, so 0x12345678 becomes 0xFF345678.
        Integer colorMask = 0x00FFFFFF;
        Integer alphaCol = 0xFF000000 | (color & colorMask);
        return toColor(alphaCol);
    }
}
