/*
 * Declares an AdType enum naming three ad networks; no other members.
 */
package com.melrador.youwin.ads;

public class BTAdsParam {

    public enum AdType {
        AD_Adtiming,
        AD_IronSource,
        AD_MitaVio,
    }

}
