/*
 * Wraps another SharedPreferences so that typed reads tolerate a value stored under a different
 * type. When the delegate's getter throws ClassCastException, each getter retries the other typed
 * getters in a fixed order and converts what it finds. Any other failure yields the caller's
 * default. Edits, getAll, contains and listener registration pass straight to the delegate, so
 * only reads are lenient.
 */
package app.tracking;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public final class LenientSharedPreferences implements SharedPreferences {

  public final SharedPreferences delegate;

  public LenientSharedPreferences(final SharedPreferences delegate) {
    super();
    this.delegate = delegate;
  }

  @Override
  public boolean contains(final String key) {
    return delegate.contains(key);
  }

  /**
   * Edits go to the delegate's own editor, so values are stored with whatever types the caller
   * puts, and later reads may need the conversions here.
   */
  @Override
  public Editor edit() {
    return delegate.edit();
  }

  @Override
  public Map<String, ?> getAll() {
    return delegate.getAll();
  }

  /**
   * A stored boolean is returned directly. A ClassCastException falls through to the conversions
   * below, while any other exception returns defValue at once.
   */
  @Override
  public boolean getBoolean(final String key, final boolean defValue) {
    try {
      return delegate.getBoolean(key, defValue);
    } catch (ClassCastException ioex) {
      // fail silently
    } catch (Exception ex) {
      return defValue;
    }
    String boolString;
    try {
      try {
        // toString and parse
        final String value = delegate.getString(key, Boolean.toString(defValue));
        if (value == null) {
          return defValue;
        }
        // Case and surrounding spaces are dropped, so " YES " becomes "yes" and returns true.
        boolString = value.toLowerCase().trim();
      } catch (ClassCastException ioex) {
        try {
          // not a string but a number
          final long number = delegate.getLong(key, 0L);
          return number != 0L;
        } catch (ClassCastException ioex2) {
          try {
            // maybe even an int?
            final int intNumber = delegate.getInt(key, 0);
            return intNumber != 0;
          } catch (ClassCastException ioex3) {
            try {
              // hm, a number but a float?
              final float floatNumber = delegate.getFloat(key, 0F);
              return floatNumber != 0F;
            } catch (ClassCastException ioex4) {
              return defValue;
            }
          }
        }
      }
    } catch (Exception ex) {
      return defValue;
    }
    switch (boolString) {
      case "no":
      case "false":
        return false;
      case "yes":
      case "true":
        return true;
      default:
        // Any other text, including "1" or "on", gives defValue.
        return defValue;
    }
  }

  /**
   * Tries float, then boolean as 1 or 0, then string, int and long. Text that Float.parseFloat
   * cannot read throws NumberFormatException, and the outer catch turns it into defValue.
   */
  @Override
  public float getFloat(final String key, final float defValue) {
    try {
      try {
        return delegate.getFloat(key, defValue);
      } catch (ClassCastException ioex) {
        try {
          // maybe a boolean?
          final boolean boolNumber = delegate.getBoolean(key, false);
          return boolNumber ? 1F : 0F;
        } catch (ClassCastException ioex2) {
          try {
            // String?
            return Float.parseFloat(delegate.getString(key, "0"));
          } catch (ClassCastException ioex3) {
            try {
              final int intNumber = delegate.getInt(key, 0);
              return intNumber;
            } catch (ClassCastException ioex4) {
              try {
                // hm, a long?
                final long longNumber = delegate.getLong(key, 0);
                return longNumber;
              } catch (ClassCastException ioex5) {
                // fail silently
              }
            }
          }
        }
      }
    } catch (Exception ex) {
      // fail silently
    }
    return defValue;
  }

  /**
   * Same order as getFloat, with narrowing: a float 2.9 truncates to 2, and a long 4294967297
   * keeps only its low 32 bits, giving 1. Text such as "1.5" fails Integer.parseInt and yields
   * defValue.
   */
  @Override
  public int getInt(final String key, final int defValue) {
    try {
      try {
        return delegate.getInt(key, defValue);
      } catch (ClassCastException ioex) {
        try {
          // maybe a boolean?
          final boolean boolNumber = delegate.getBoolean(key, false);
          return boolNumber ? 1 : 0;
        } catch (ClassCastException ioex2) {
          try {
            // String?
            return Integer.parseInt(delegate.getString(key, "0"));
          } catch (ClassCastException ioex3) {
            try {
              final float floatNumber = delegate.getFloat(key, 0);
              return (int) floatNumber;
            } catch (ClassCastException ioex4) {
              try {
                // hm, a long?
                final long longNumber = delegate.getLong(key, 0);
                return (int) longNumber;
              } catch (ClassCastException ioex5) {
                // fail silently
              }
            }
          }
        }
      }
    } catch (Exception ex) {
      // fail silently
    }
    return defValue;
  }

  /**
   * Tries long, boolean, string, float and finally int, which widens without loss. A float 2.9
   * becomes 2.
   */
  @Override
  public long getLong(final String key, final long defValue) {
    try {
      try {
        return delegate.getLong(key, defValue);
      } catch (ClassCastException ioex) {
        try {
          // maybe a boolean?
          final boolean boolNumber = delegate.getBoolean(key, false);
          return boolNumber ? 1 : 0;
        } catch (ClassCastException ioex2) {
          try {
            // String?
            return Long.parseLong(delegate.getString(key, "0"));
          } catch (ClassCastException ioex3) {
            try {
              final float floatNumber = delegate.getFloat(key, 0);
              return (long) floatNumber;
            } catch (ClassCastException ioex4) {
              try {
                // maybe an int?
                final int intNumber = delegate.getInt(key, 0);
                return (long) intNumber;
              } catch (ClassCastException ioex5) {
                // fail silently
              }
            }
          }
        }
      }
    } catch (Exception ex) {
      // fail silently
    }
    return defValue;
  }

  /**
   * Turns a non-string into text, trying boolean, int, long and float in that order. A stored long
   * 5 returns "5", and a stored true returns "true".
   */
  @Override
  public String getString(final String key, final String defValue) {
    try {
      try {
        return delegate.getString(key, defValue);
      } catch (ClassCastException ioex) {
        try {
          return Boolean.toString(delegate.getBoolean(key, false));
        } catch (ClassCastException ioex2) {
          try {
            return Integer.toString(delegate.getInt(key, 0));
          } catch (ClassCastException ioex3) {
            try {
              return Long.toString(delegate.getLong(key, 0L));
            } catch (ClassCastException ioex4) {
              try {
                return Float.toString(delegate.getFloat(key, 0F));
              } catch (ClassCastException ioex5) {
                // fail silently
              }
            }
          }
        }
      }
    } catch (Exception ex) {
      // fail silently
    }
    return defValue;
  }

  /**
   * Any exception, not only ClassCastException, returns defValues. Nothing is converted into a
   * set.
   */
  @Override
  public Set<String> getStringSet(final String key, final Set<String> defValues) {
    try {
      return delegate.getStringSet(key, defValues);
    } catch (Exception ex) {
      return defValues;
    }
  }

  @Override
  public void registerOnSharedPreferenceChangeListener(
      final OnSharedPreferenceChangeListener listener) {
    delegate.registerOnSharedPreferenceChangeListener(listener);
  }

  @Override
  public void unregisterOnSharedPreferenceChangeListener(
      final OnSharedPreferenceChangeListener listener) {
    delegate.unregisterOnSharedPreferenceChangeListener(listener);
  }
}
