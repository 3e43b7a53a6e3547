/*
 * Receives the result of one position zip download and forwards it to the manager. It always
 * reports the download under the unit's title. On success it lets handleReady evaluate the unit
 * against the full tracked list. On failure it marks the unit FAIL in stateMap and calls
 * onDownloaded with the unit's depth.
 */
package app.position2;

import app.config.model.AdConfig;
import app.position.PositionCallback;
import app.timing.Logger;

import java.util.List;

public class PositionDownloadListener implements PositionCallback {
    public final PositionManager manager;
    public final AdConfig position;
    public final List<AdConfig> positionList;

    public PositionDownloadListener(PositionManager manager2, AdConfig position1, List<AdConfig> positionList1) {
        this.manager = manager2;
        this.position = position1;
        this.positionList = positionList1;
    }

    @Override
    public void onResult(boolean success, int status) {
        // Reports under the title, whereas the config callback's no-download path reports under
        // the name.
        this.manager.reportDownload(success, this.position.unitId, this.position.title);
        Logger.logInfoWithTag(PositionManager.TAG, String.format("download position[%d] %s ##1", Integer.valueOf(this.position.unitId), Boolean.toString(success)));
        if (success) {
            this.manager.handleReady(this.positionList, this.position);
        } else {
            this.manager.stateMap.put(Integer.valueOf(this.position.unitId), PositionManager.DownloadState.FAIL);
            this.manager.onDownloaded(this.position, this.position.depth, false);
        }
        Logger.logInfoWithTag(PositionManager.TAG, String.format("download position[%d] end", Integer.valueOf(this.position.unitId)));
    }
}
