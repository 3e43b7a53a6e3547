/*
 * Marks an installer item as Installing and tells the installer it changed; InstallTask schedules
 * this 3 s after starting an install.
 */
package app.download.tasks;

import org.melrador.downloader.activity.insta_rewards.download.IRInstaller;

public class InstallStateTask implements Runnable {
    public final IRInstaller.Item item;
    public final IRInstaller installer;

    public InstallStateTask(IRInstaller installer, IRInstaller.Item current) {
        this.installer = installer;
        this.item = current;
    }

    @Override
    public void run() {
        item.state = IRInstaller.State.Installing;
        installer.onItemChanged(item);
    }
}
