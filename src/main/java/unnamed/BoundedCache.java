/*
 * An LRU map: access order moves each read entry to the end, and the eldest is dropped after a
 * put.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

// Keeps at most maxSize entries, dropping the least recently used. Not thread-safe.
public final class BoundedCache extends LinkedHashMap<Object, Object> {
  private final int maxSize;

  public BoundedCache(int maxSize) {
    super(16, 0.75f, true);
    this.maxSize = maxSize;
  }

  @Override
  protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
    // With maxSize 2: put a, put b, get a, then put c drops b.
    return size() > maxSize;
  }
}
