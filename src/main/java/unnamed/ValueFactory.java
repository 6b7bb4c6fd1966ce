/*
 * Produces an object through its single method, create().
 */
package unnamed;

public interface ValueFactory {
  Object create();
}
