/*
 * Holds a single constant, UNINITIALIZED, which is compared by identity.
 */
package unnamed;

// A sentinel for a value not computed yet; as an enum it stays one instance when serialized.
public enum LazyMarker {
  UNINITIALIZED
}
