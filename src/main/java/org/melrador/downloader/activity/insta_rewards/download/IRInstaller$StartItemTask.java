package org.melrador.downloader.activity.insta_rewards.download;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import app.util2.AppInstallUtil;
import app.util2.AndroidUtil;

import java.util.List;

/**
 * Launches an installed item's app unless a process with that name is already running, then marks
 * the item Complete.
 */
public class IRInstaller$StartItemTask implements Runnable {
    public final IRInstaller installer;
    public final IRInstaller.Item item;

    public IRInstaller$StartItemTask(IRInstaller installer, IRInstaller.Item item) {
        this.installer = installer;
        this.item = item;
    }

    @Override
    public void run() {
        try {
            IRInstaller.Item startingItem = this.item;
            if (startingItem != null) {
                // When the bundle is not installed, nothing happens: the state stays as it was and
                // no change is reported.
                if (AndroidUtil.isPackageInstalled(startingItem.bundle)) {
                    this.installer.log("startItem", this.item);
                    IRInstaller.Item installedItem = this.item;
                    String bundle = installedItem.bundle;
                    ApplicationInfo archiveAppInfo = AndroidUtil.getArchiveAppInfo(installedItem.packageName, AndroidUtil.getApplication().getApplicationContext());
                    // A non-empty package name from the archive info replaces bundle for both the
                    // process check and the launch.
                    if (archiveAppInfo != null && !TextUtils.isEmpty(archiveAppInfo.packageName)) {
                        bundle = archiveAppInfo.packageName;
                    }
                    List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) AndroidUtil.getApplication().getSystemService("activity")).getRunningAppProcesses();
                    boolean running = false;
                    int i = 0;
                    while (true) {
                        if (i >= runningAppProcesses.size()) {
                            break;
                        } else if (runningAppProcesses.get(i).processName.equals(bundle)) {
                            running = true;
                            break;
                        } else {
                            i++;
                        }
                    }
                    if (!running) {
                        AndroidUtil.getApplication();
                        AppInstallUtil.launchApp(bundle, false);
                    }
                    // Set whether or not a launch was needed, so an already running app still
                    // completes the item.
                    this.item.state = IRInstaller.State.Complete;
                    this.installer.onItemChanged(this.item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
