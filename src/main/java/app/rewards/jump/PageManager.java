/*
 * Keeps a lazily created singleton list of pages in the order they were added, so other code can
 * find the topmost page, its context or its activity. Pages are added with addPage and taken out
 * with removePage. getTopPage drops null entries from the end as it searches. Creating the
 * singleton also calls PageJumper.getInstance().
 */
package app.rewards.jump;

import android.app.Activity;
import android.content.Context;

import app.util2.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import org.melrador.downloader.activity.insta_rewards.page.PageJumper;

public class PageManager {

    public static PageManager instance = null;

    public static void log(String val) {
        AndroidUtil.logLong("PageManager " + val, false);
    }

    /**
     * The unsynchronized read is the fast path, and the lock lets only one thread create the
     * instance. PageJumper is touched after instance is assigned, so a reentrant getInstance from
     * there returns this instance.
     */
    public static PageManager getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (PageManager.class) {
            if (instance == null) {
                instance = new PageManager();
                PageJumper.getInstance();
            }
            return instance;
        }
    }

    public interface Page {
        void finish();
        Context getContext();
    }

    /**
     * Oldest first; the last element is the top page.
     */
    public List<Page> pages = new ArrayList<Page>();

    public void addPage(Page page) {
        log("add page: " + page.getClass().getSimpleName());
        pages.add(page);
    }

    /**
     * Null when empty; a trailing null is removed and the search repeats, e.g. [A, null] becomes
     * [A] and returns A.
     */
    public Page getTopPage() {
        if (pages.isEmpty()) {
            return null;
        }
        Page page = pages.get(pages.size() - 1);
        if (page == null) {
            pages.remove(pages.size() - 1);
            return getTopPage();
        }
        return page;
    }

    public Activity getTopActivity() {
        Page top = getTopPage();
        if (top == null) {
            return null;
        }
        Context ctx = top.getContext();
        if (ctx == null) {
            return null;
        }
        return AndroidUtil.findActivity(ctx);
    }

    /**
     * Removes the first entry equal to page; a page not in the list leaves it unchanged.
     */
    public void removePage(Page page) {
        log("remove page: " + page.getClass().getSimpleName());
        pages.remove(page);
    }

}
