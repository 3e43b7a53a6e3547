/*
 * A RelativeLayout that adds nothing beyond the context-only constructor.
 */
package app.webview3;

import android.content.Context;
import android.widget.RelativeLayout;

public class BridgeLayout extends RelativeLayout {

    public BridgeLayout(Context context) {
        super(context);
    }
}
