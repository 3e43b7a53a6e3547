/*
 * One pass of the installer loop, run repeatedly by InstallerLoopTask. It stops the loop when
 * there is neither a queued nor a pending item, does nothing while the app is in the background,
 * and moves the permission state one step per pass. Only a pass that begins in a state other than
 * Unknown, Request or Rejected goes on: a pending item is resolved first, else the head of the
 * queue becomes the pending item and is started or installed on the main thread.
 */
package app.download.tasks;

import app.analytics.AnalyticsSdk;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.util.Objects;

import app.rewards.jump.PageManager;
import app.util2.AndroidUtil;
import app.util2.AppInstallUtil;


import org.melrador.downloader.PsApp;
import org.melrador.downloader.activity.insta_rewards.download.IRInstaller;

public class InstallTask implements Runnable {
    public final IRInstaller installer;

    public InstallTask(IRInstaller installer) {
        this.installer = installer;
    }

    @Override
    public void run() {
        boolean isForeground = PsApp.instance.isForeground();
        // Clearing scheduled is what ends InstallerLoopTask's loop.
        if (this.installer.items.size() <= 0 && installer.receiver.pendingItem == null) {
            installer.scheduled = false;
            AndroidUtil.logLong("IRInstaller exit", false);
            return;
        }

        if (!isForeground) return;
        boolean request = false;
        // Permission settles over several passes: Unknown becomes Permited, or Request after
        // opening the system screen for installing unknown apps for this package; a later pass
        // turns Request into Permited or Rejected. request stays false on any pass that changes
        // the state, so work starts on the pass after.
        if (installer.permissionState == IRInstaller.PState.Unknown) {
            Context act = PageManager.getInstance().getTopPage().getContext();
            if (AppInstallUtil.canInstallPackages(act)) {
                installer.permissionState = IRInstaller.PState.Permited;
            }else {
                AndroidUtil.logLong("IRInstaller to request install permission", false);
                installer.permissionState = IRInstaller.PState.Request;
                Context ctx = PageManager.getInstance().getTopPage().getContext();
                if (!AppInstallUtil.canInstallPackages(ctx)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(String.format("package:%s", ctx.getPackageName())));
                    ctx.startActivity(intent);
                }
            }
        } else if (installer.permissionState == IRInstaller.PState.Request) {
            Context act = PageManager.getInstance().getTopPage().getContext();
            if (!AppInstallUtil.canInstallPackages(act)) {
                installer.permissionState = IRInstaller.PState.Rejected;
            }else {
                installer.permissionState = IRInstaller.PState.Permited;
            }
        } else if (installer.permissionState == IRInstaller.PState.Rejected) {
            // Nothing in this method moves out of Rejected, so once rejected, every later pass
            // returns here.
            request = false;
        } else {
            request = true;
        }

        if (!request) {
            return;
        }

        // permission is settled; handle the pending item first
        if (installer.receiver.pendingItem != null) {
            // Only one item is in flight: while pendingItem is set, the queue is not touched.
            IRInstaller.Item pendingItem = installer.receiver.pendingItem;
            if (pendingItem.state == IRInstaller.State.Complete) {
                installer.onItemChanged(pendingItem);
                installer.receiver.pendingItem = null;

                AnalyticsSdk.reportEvent("showInstallCompleted", "app", null, String.format("%s,%s,%s", pendingItem.bundle,
                        pendingItem.label, pendingItem.source));
            } else if (pendingItem.state == IRInstaller.State.Installed && pendingItem.autoInstall == false) {
                // installed: start the app
                IRInstaller.StartItemTask task = new IRInstaller.StartItemTask(installer, pendingItem);
                // pendingItem stays set in this branch, so this case is met again on later passes
                // unless the item's state changes.
                installer.executor.execute(task);
                AnalyticsSdk.reportEvent("showInstallStartApp", "app", null, String.format("%s,%s,%s", pendingItem.bundle,
                        pendingItem.label, pendingItem.source));
            } else if (pendingItem.state == IRInstaller.State.Uninstalled) {
                installer.receiver.pendingItem = null;
                AnalyticsSdk.reportEvent("showCancelInstall", "app", null, String.format("%s,%s,%s", pendingItem.bundle,
                        pendingItem.label, pendingItem.source));
            } else if (pendingItem.state == IRInstaller.State.Installing && PsApp.instance.isForeground()) {
                // still installing while in foreground: treat as cancelled
                pendingItem.state = IRInstaller.State.Uninstalled;
                // pendingItem stays set, so the next pass reaches the Uninstalled branch, clears
                // it and reports a second cancel event.
                installer.onItemChanged(pendingItem);

                AnalyticsSdk.reportEvent("showCancelInstall", "app", null, String.format("%s,%s,%s", pendingItem.bundle,
                        pendingItem.label, pendingItem.source));
            }

            // An item in Begin or any other state falls through with nothing done and waits for a
            // later pass.
            return;
        }



        // take the next queued item
        IRInstaller.Item item = installer.items.get(0);
        installer.items.remove(item);
        installer.itemsByKey.remove(item.key);

        item.state = IRInstaller.State.Begin;
        installer.onItemChanged(item);
        // Set before posting to the main thread, so a pass running meanwhile sees the item as
        // pending and does not take another.
        installer.receiver.pendingItem = item;

        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IRInstaller clsInstaller = installer;
                IRInstaller.Item current = item;

                Objects.requireNonNull(clsInstaller);

                if (current == null) {
                    return;
                }

                clsInstaller.log("installer installItem bundle : ", current);
                // An app already installed is started rather than reinstalled, unless the item is
                // marked autoInstall.
                if (AndroidUtil.isPackageInstalled(current.bundle) && (current.autoInstall == false)) {
                    clsInstaller.log("installItem but installed", current);

                    IRInstaller.StartItemTask task = new IRInstaller.StartItemTask(clsInstaller, current);
                    clsInstaller.executor.execute(task);
                } else {
                    try {
                        // The top activity is only brought forward on API 30 and below; the
                        // install intent is sent on every version.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                            if (PageManager.getInstance().getTopActivity() != null) {
                                Activity activity = PageManager.getInstance().getTopActivity();
                                Intent intent = new Intent(AndroidUtil.getApplication(), activity.getClass());
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                activity.startActivity(intent);
                            }
                        }

                        if (clsInstaller.permissionState == IRInstaller.PState.Permited) {
                            clsInstaller.log("installItem", current);

                            AnalyticsSdk.reportEvent("showStartInstall", "app", item.source, String.format("%s,%s,%s", current.bundle,
                                    current.label, item.source));

                            // The item's packageName field is used as the APK file path.
                            AppInstallUtil.installApk(PageManager.getInstance().getTopActivity(), new File(current.packageName));
                        }

                        // Scheduled even when the permission check above fails. Three seconds
                        // later the item becomes Installing; if a pass then finds it still
                        // Installing with the app in the foreground, it is treated as cancelled.
                        AndroidUtil.runDelayedOnMain(new InstallStateTask(clsInstaller, current), 3000L);
                    } catch (Throwable error) {
                        // Any failure here is only printed, and the delayed Installing update is
                        // then not scheduled.
                        error.printStackTrace();
                    }
                }
            }
        });
    }
}
