// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves: receives the id lookup's result.
package com.bun.miitmdid.core;

public interface IIdentifierListener {

    /** supported is false when the device has no OAID provider; oaid is then null. */
    void onResult(boolean supported, String oaid);
}
