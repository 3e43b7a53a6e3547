/*
 * Exposes TimeUnit.MILLISECONDS as a shared constant, assigned once during class initialisation.
 */
package app.tracking;

import java.util.concurrent.TimeUnit;

public final class TimeConstants {

  public static final TimeUnit unit;

  static{
    unit = TimeUnit.MILLISECONDS;
  }
}
