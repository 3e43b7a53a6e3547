/*
 * Sorts UsageStats by last-used time, newest first, because the two arguments are swapped before
 * comparing.
 */
package app.tracking;

import android.app.usage.UsageStats;

import java.util.Comparator;

public final class LastUsedComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        // Reading b first reverses the natural order. For times 100 and 200, the entry with 200
        // sorts first.
        long timeA = ((UsageStats)b).getLastTimeUsed();
        long timeB = ((UsageStats)a).getLastTimeUsed();
        return Long.valueOf(timeA).compareTo(timeB);
    }
}
