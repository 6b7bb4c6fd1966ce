/*
 * Holds one shared BoundedCache, created with the argument 20 when the class loads.
 */
package unnamed;

public abstract class CacheHolder {
  public static final BoundedCache CACHE = new BoundedCache(20);
}
