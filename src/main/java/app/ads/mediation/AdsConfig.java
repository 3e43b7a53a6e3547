/*
 * Holds one global static switch, enabled, which starts false.
 */
package app.ads.mediation;

public class AdsConfig {

    public static final String LOG_TAG = AdsConfig.class.getSimpleName();

    public static boolean enabled = false;

}
