/*
 * Holds the objects passed to the constructor in public fields and returns each through a getter.
 * It also nests integer constants and small enums, and its public fields may be assigned directly.
 */
package com.ironsource.sdk.g;

import com.ironsource.mediationsdk.model.k;

public class d_2 {

    public k a;
    public com.ironsource.mediationsdk.model.d_2 b;
    public com.ironsource.mediationsdk.model.e_2 c;
    public com.ironsource.sdk.f.a_2 d;
    public com.ironsource.mediationsdk.utils.c_2 e;

    public static final class a_2 {
        public static final int a = 1;
        public static final int b = 2;
        public static final int c = 3;

        /**
         * Kept private; a() returns a clone, so changing the returned array never alters these
         * three values.
         */
        private static final int[] d = {a, b, c};

        /**
         * Get values.
         *
         * @return a copy of {@link a_2#d}
         */
        public static int[] a() {
            return d.clone();
        }

        protected a_2() {
            // prevent instantiation
        }
    }

    public enum d_3 {
        MODE_0(0),
        MODE_1(1),
        MODE_2(2),
        MODE_3(3);

        /**
         * Each constant keeps the number given in its declaration in field d, so MODE_2.d is 2.
         */
        private d_3(int value) {
            this.d = value;
        }

        public int d;
    }

    public enum e_2 {
        Banner,
        OfferWall,
        Interstitial,
        OfferWallCredits,
        RewardedVideo,
        None
    }

    public enum b_2 {
        None,
        Loaded,
        Ready,
        Failed
    }

    public enum c_2 {
        Web,
        Native
    }

    public d_2(){

    }

    /**
     * The first four fields are set only for non-null arguments, which leaves them null otherwise;
     * the logger is stored even when null.
     */
    public d_2(k providerSettings, com.ironsource.mediationsdk.model.d_2 adData, com.ironsource.mediationsdk.model.e_2 adUnit, com.ironsource.sdk.f.a_2 state, com.ironsource.mediationsdk.utils.c_2 logger) {
        if (providerSettings != null)
            this.a = providerSettings;

        if (adData != null)
            this.b = adData;

        if (adUnit != null)
            this.c = adUnit;

        if (state != null)
            this.d = state;

        this.e = logger;
    }

    /**
     * Getters do not match field letters: a() returns e, and b() through e() return a through d.
     */
    public com.ironsource.mediationsdk.utils.c_2 a() {
        return e;
    }

    public k b() {
        return a;
    }

    public com.ironsource.mediationsdk.model.d_2 c() {
        return b;
    }

    public com.ironsource.mediationsdk.model.e_2 d() {
        return c;
    }

    public com.ironsource.sdk.f.a_2 e() {
        return d;
    }

}
