/*
 * A one-constant enum whose only value is Idle.
 */
package unnamed;

public enum TogglePhase {
  Idle
}
