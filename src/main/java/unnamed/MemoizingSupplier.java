/*
 * Wraps a ValueSupplier so that its get() runs on the first successful call and later calls return
 * the stored result. A null delegate is rejected at construction.
 */
package unnamed;

import java.io.Serializable;
import java.util.Objects;

public final class MemoizingSupplier implements ValueSupplier, Serializable {
  public final transient Object lock = new Object();
  public final ValueSupplier delegate;
  public transient volatile boolean initialized;
  public transient Object value;

  public MemoizingSupplier(ValueSupplier supplier) {
    Objects.requireNonNull(supplier);
    this.delegate = supplier;
  }

  @Override
  public final Object get() {
    if (!this.initialized) {
      synchronized (this.lock) {
        if (!this.initialized) {
          Object t = this.delegate.get();
          // The value is written before the volatile flag, so any thread that reads initialized as
          // true also sees the value.
          this.value = t;
          this.initialized = true;
          return t;
        }
      }
    }
    return this.value;
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder("Suppliers.memoize(");
    Object obj = this.delegate;
    // Before the first get() this shows the delegate; after it, it shows the returned value
    // instead.
    if (this.initialized) {
      StringBuilder sb2 = new StringBuilder("<supplier that returned ");
      sb2.append(this.value);
      sb2.append(">");
      obj = sb2.toString();
    }
    sb.append(obj);
    sb.append(")");
    return sb.toString();
  }
}
