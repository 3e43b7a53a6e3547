package app.core.lib.business.module.share;

import app.apk.share.ShareCallback;
import app.strings.StringRes;
import app.util2.AndroidUtil;

/**
 * What every share does when its storage permission is refused: nothing is sent, and the user is
 * told why.
 */
public abstract class DefaultShareCallback implements ShareCallback {

    public void onDenied() {
        AndroidUtil.showToast(StringRes.translate("Storage permission is required to share"));
    }
}
