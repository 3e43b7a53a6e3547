// Stand-in for the AdTiming SDK (com.adtbid.sdk), which no registry serves: the init result.
package com.adtbid.sdk;

import com.adtbid.sdk.utils.error.AdTimingError;

public interface InitCallback {

    void onSuccess();

    void onError(AdTimingError error);
}
