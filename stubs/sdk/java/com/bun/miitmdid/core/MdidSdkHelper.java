// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves: no OAID provider exists here.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {

    /** The result went to the listener. */
    public static final int RESULT_DELIVERED = 0;

    /**
     * Looks up the device's OAID. No OAID provider is present on this device, so the listener is
     * told "not supported", with no id, before this returns.
     */
    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        if (listener != null) {
            listener.onResult(false, null);
        }
        return RESULT_DELIVERED;
    }
}
