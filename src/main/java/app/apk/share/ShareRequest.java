package app.apk.share;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import app.core.lib.business.module.share.DefaultShareCallback;

import java.io.File;

import org.melrador.downloader.activity.insta_rewards.share.ShareMng;

/**
 * The WhatsApp share of a scene, run once the storage permission is there: the text (the scene's
 * download link) and, when the scene's image has loaded, the image.
 */
public class ShareRequest extends DefaultShareCallback {
    public final Activity activity;
    public final File imageFile;
    public final String text;

    /**
     * The ShareMng argument is not stored. imageFile may be null.
     */
    public ShareRequest(ShareMng shareMng, Activity activity, File imageFile, String text) {
        this.activity = activity;
        this.imageFile = imageFile;
        this.text = text;
    }

    @Override
    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (imageFile == null) {
            intent.setType("text/plain");
        } else {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".CallPMFileProvider", imageFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(intent);
    }
}
