/*
 * Holds one interval for a package, with start and stop times in epoch milliseconds (they are
 * checked against System.currentTimeMillis), an optional activity name, and flags. isValidInterval
 * screens an interval, and compareTo sorts entries by start time. equals and hashCode match
 * entries on package name and start time only, so a hash set keeps one entry per package and start
 * whatever the stop time or flags. toString formats both times through AppUtils.formatDate and
 * falls back to raw milliseconds if that throws.
 */
package app.tracking;

import java.util.Date;
import java.util.Objects;

public class ActivityLogEntry implements Comparable {
  public String packageName;
  public String title;
  public String activityName;
  public long startTime;
  public long stopTime;

  public boolean isPartnerApp;
  public long lastSeen;

  public boolean isSending;

  /**
   * @return true if the entry has a non empty package name, start and stop time are at least a
   * second apart, start time is positive and before stop time and both are not in the future.
   */
  public boolean isValidInterval() {
    if (packageName.isEmpty()) {
      toString();
      return false;
    }

    // Math.abs rejects a span under one second in either order: a start of 5000 and a stop of 5800
    // differ by 800 and fail here.
    if (Math.abs(stopTime - startTime) < 1000) {
      toString();
      return false;
    }

    if (startTime > System.currentTimeMillis()) {
      return false;
    }

    if (stopTime > System.currentTimeMillis()) {
      return false;
    }

    // Final gate: a start of 1000 and a stop of 61000 pass. A reversed pair more than a second
    // apart reaches here and fails because start is not before stop. Any start of 0 or below also
    // fails.
    if (startTime > 0 && startTime < stopTime) {
      return true;
    }

    String message = "isValidInterval: Filtered Invalid Interval - " + this;

    return false;
  }

  public ActivityLogEntry() {
  }

  public ActivityLogEntry(String packageName, long startTime, long stopTime) {
    this.packageName = packageName;
    this.startTime = startTime;
    this.stopTime = stopTime;
  }

  public ActivityLogEntry(final String packageName, final String activityName, final long startTime,
      final long stopTime) {
    this.packageName = packageName;
    this.activityName = activityName;
    this.startTime = startTime;
    this.stopTime = stopTime;
  }

  @Override
  public int compareTo(Object o) {
    // A null argument casts without error, and this entry then sorts after it. An argument of
    // another type throws ClassCastException.
    ActivityLogEntry other = (ActivityLogEntry) o;
    if (other == null) {
      return 1;
    }
    return Long.compare(startTime, other.startTime);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || ActivityLogEntry.class != o.getClass()) {
      return false;
    }

    final ActivityLogEntry that = (ActivityLogEntry) o;

    if (startTime != that.startTime) {
      return false;
    }
    return Objects.equals(packageName, that.packageName);
  }

  @Override
  public int hashCode() {
    int result = packageName != null ? packageName.hashCode() : 0;
    // Folds the 64-bit start time into an int by xoring its high and low halves, using the same
    // two fields as equals.
    result = 31 * result + (int) (startTime ^ (startTime >>> 32));
    return result;
  }

  @Override
  public String toString() {
    try {
      return "AppActivityLogEntry{" +
          "packageName='" + packageName + '\'' +
          ", activityName=" + activityName +
          ", start=" + AppUtils.formatDate(new Date(startTime)) +
          ", stop=" + AppUtils.formatDate(new Date(stopTime)) +
          ", isPartnerApp=" + isPartnerApp +
          ", isSending=" + isSending +
          '}';
    } catch (Exception ex) {
    }
    return "AppActivityLogEntry{" +
        "packageName='" + packageName + '\'' +
        ", activityName=" + activityName +
        ", start=" + startTime +
        ", stop=" + stopTime +
        ", isPartnerApp=" + isPartnerApp +
        ", isSending=" + isSending +
        '}';
  }
}
