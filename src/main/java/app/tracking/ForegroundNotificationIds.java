/*
 * Holds one int identifier, set in a static block rather than inline.
 */
package app.tracking;

public final class ForegroundNotificationIds {

  public static final int fg_notification_2_text_with_time;

  static {
    fg_notification_2_text_with_time = 2131558400;
  }
}
