/*
 * Blocking loop that, while the installer's scheduled flag is set, submits a fresh InstallTask to
 * the installer's executor every 500 ms; an InstallTask clearing the flag ends it at the next
 * check.
 */
package app.download.tasks;

import java.util.Objects;

import app.util2.AndroidUtil;

import org.melrador.downloader.activity.insta_rewards.download.IRInstaller;

public class InstallerLoopTask implements Runnable {
    public final IRInstaller installer;

    public InstallerLoopTask(IRInstaller inst) {
        this.installer = inst;
    }

    @Override
    public void run() {
        IRInstaller owner = this.installer;
        Objects.requireNonNull(owner);
        AndroidUtil.logLong("IRInstaller installAction " + owner.scheduled, false);

        while(true) {
            if (!owner.scheduled) {
                break;
            }

            owner.executor.execute(new InstallTask(owner));
            AndroidUtil.sleep(500L);
        }
    }
}
