/*
 * Reads the install referrer and stores under the "organic" key 1 if its utm_medium value is
 * "organic", otherwise 0. It returns early when the key is already in the store's cache, or when
 * the referrer client class cannot be loaded, which is reported through ReportHelper. The answer
 * arrives asynchronously in the listener callback, and that callback ends the connection on every
 * path.
 */
package app.timing;

import android.content.Context;
import android.text.TextUtils;

import lib.timing.sdk.util.store.KeyValueStore;
import app.report.ReportHelper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

public class InstallReferrerHelper {
  public static final String TAG = "p";
  public static void fetchInstallReferrer(Context context) {
    // Once the key is present, the install has already been classified, so the referrer service is
    // not contacted again.
    if (KeyValueStore.Holder.INSTANCE.cache.containsKey("organic")) {
      return;
    }

    try {
      // Probing the class first means an app without the referrer library skips the lookup instead
      // of failing at the builder call.
      Class.forName("com.android.installreferrer.api.InstallReferrerClient");
    } catch (Exception ex) {
      ReportHelper.reportError(null, ex.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
      return;
    }

    final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
    client.startConnection(new InstallReferrerStateListener() {
      @Override
      public void onInstallReferrerSetupFinished(int i) {
        try {
          switch (i) {
            // Only code 0 reads the referrer. Every other code falls through to the finally block
            // and just closes the connection.
            case 0:
              if (client.isReady()) {
                String installReferrer = client.getInstallReferrer().getInstallReferrer();
                Logger.logInfoWithTag(TAG, installReferrer);

                if (TextUtils.isEmpty(installReferrer)) {
                  return;
                }

                // Example: "utm_source=x&utm_medium=organic" splits into two pairs, and the second
                // yields "organic", so 1 is stored. With no utm_medium pair nothing is stored, so
                // a later call queries again.
                String[] params = installReferrer.split("&");
                if (params.length > 0) {
                  for (String p : params) {
                    if (p.contains("utm_medium")) {
                      String[] kv = p.split("=");
                      if (kv.length > 1) {
                        String value = kv[1];
                        KeyValueStore.Holder.INSTANCE.put("organic", "organic".equals(value) ? 1 : 0);
                      }
                    }
                  }
                }
              }
              break;
            case 1:
            case 2:
            default:
          }
        } catch (Exception ex) {
          ReportHelper.reportError(null, ex.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
        } finally {
          // Also runs after the early return for an empty referrer, so the connection is released
          // on every outcome.
          client.endConnection();
        }
      }

      @Override
      public void onInstallReferrerServiceDisconnected() {

      }
    });
  }

}
