/*
 * Computes a value from a ValueFactory on the first getValue() call and returns that same value
 * afterwards. A volatile field checked before and after taking a lock means concurrent first
 * callers create it only once.
 */
package unnamed;

import java.io.Serializable;

public final class Lazy implements LazyValue, Serializable {
  public final Object lock;
  public ValueFactory initializer;
  public volatile Object value;

  public Lazy(ValueFactory initializer) {
    this.initializer = initializer;
    this.value = LazyMarker.UNINITIALIZED;
    this.lock = this;
  }

  public final boolean isInitialized() {
    return this.value != LazyMarker.UNINITIALIZED;
  }

  @Override
  public final Object getValue() {
    Object t;
    Object t2 = this.value;
    if (t2 != LazyMarker.UNINITIALIZED) {
      return t2;
    }
    // The value is read again under the lock because another thread may have stored it since the
    // unlocked check. The initializer is cleared after use; if create() throws, the marker stays
    // and a later call tries again.
    synchronized (this.lock) {
      t = this.value;
      if (t == LazyMarker.UNINITIALIZED) {
        t = this.initializer.create();
        this.value = t;
        this.initializer = null;
      }
    }
    return t;
  }

  @Override
  public final String toString() {
    return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
  }
}
