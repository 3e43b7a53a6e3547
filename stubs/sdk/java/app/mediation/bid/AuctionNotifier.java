// Stand-in for the MitaVio mediation SDK, which no registry serves: tells bidders they lost.
package app.mediation.bid;

import com.mitavio.sdk.utils.DeveloperLog;
import com.mitavio.sdk.utils.WorkExecutor;
import com.mitavio.sdk.utils.model.BaseInstance;

import java.net.HttpURLConnection;
import java.net.URL;

public class AuctionNotifier {

    public static class ReporterHolder {
        public static final AuctionNotifier reporter = new AuctionNotifier();
    }

    /** A bidder with no loss URL: the loss is only logged, the stand-in has no auction server. */
    public void reportLoss(BaseInstance instance, int bidNumber) {
        DeveloperLog.LogD("auction loss " + bidNumber + " for " + instance);
    }

    /** Calls the bidder's loss URL off the main thread. */
    public void reportUrl(String url, BaseInstance instance) {
        WorkExecutor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                DeveloperLog.LogD("auction loss url " + url + ": " + connection.getResponseCode());
                connection.disconnect();
            } catch (Exception e) {
                DeveloperLog.LogE("auction loss url " + url + " failed: " + e);
            }
        });
    }
}
