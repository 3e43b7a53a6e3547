package app.apk.share;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import app.core.lib.business.module.share.DefaultShareCallback;

import java.io.File;

import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.share.ShareMng;

/**
 * The "more" share: the app's own APK file, with the scene's download link as text when its config
 * is loaded, through the system share sheet once the storage permission is there. The sheet is
 * started for request 2000, whose result MainActivity.onActivityResult reports.
 */
public class MoreShareTask extends DefaultShareCallback implements Runnable {
    public final ShareMng shareMng;
    public final ShareMng.Scene scene;
    public final Activity activity;

    public MoreShareTask(ShareMng shareMng, ShareMng.Scene scene, Activity activity) {
        this.shareMng = shareMng;
        this.scene = scene;
        this.activity = activity;
    }

    @Override
    public void run() {
        ApkStorage.getInstance().requestStoragePermission(activity, this);
    }

    @Override
    public void share() {
        File apk = ApkStorage.getInstance().saveApk(activity);
        if (apk == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".CallPMFileProvider", apk));
        IRDataMng.Share share = shareMng.getShare(scene);
        if (share != null) {
            intent.putExtra(Intent.EXTRA_TEXT, share.downloadUrl);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(intent, null), 2000);
    }
}
