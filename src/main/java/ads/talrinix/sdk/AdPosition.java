/*
 * Wraps a PositionImpl built from a context and position id, exposed as config.
 */
package ads.talrinix.sdk;

import android.content.Context;

import app.position.PositionImpl;

public class AdPosition {

    public PositionImpl config;

    public AdPosition(Context context, int positionId) {
        this.config = new PositionImpl(context, positionId);
    }
}
