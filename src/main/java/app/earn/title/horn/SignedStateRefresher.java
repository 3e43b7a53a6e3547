/*
 * Logs the shared signed flag, then sets the title's red dot invisible when signed and visible
 * when not.
 */
package app.earn.title.horn;

import android.view.View;

import app.util2.AndroidUtil;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.title.TitleView;

public class SignedStateRefresher implements Runnable{
	public final TitleView view;
	
	@Override
	public void run() {
		AndroidUtil.logLong("refresh signed "+IRDataMng.INSTANCE().getSigned(), false);
		// INVISIBLE keeps the dot's layout space.
		view.redPoint.setVisibility(IRDataMng.INSTANCE().getSigned()?View.INVISIBLE:View.VISIBLE);
	}

	public SignedStateRefresher(TitleView view) {
		this.view = view;
	}
}
