/*
 * Mutable holder of a timestamp, expiry, key and count. equals and hashCode use only key and
 * timestamp, so instances that differ only in expiry or count act as one hash key.
 */
package app.tracking;

public final class IntervalKey {

  public long timestamp;
  public long expiresAt;
  public String key;
  public int count;

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final IntervalKey that = (IntervalKey) o;

    if (timestamp != that.timestamp) {
      return false;
    }
    return key.equals(that.key);

  }

  @Override
  public int hashCode() {
    // key must be non-null before hashing or comparing, since both methods dereference it.
    int result = key.hashCode();
    result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
    return result;
  }

  @Override
  public String toString() {
    return super.toString();
  }
}
