/*
 * Immutable pair of an enabled flag and a TogglePhase, with the no-argument constructor giving
 * disabled and Idle. Two states are equal when both fields match, and phase is compared by
 * reference because it is an enum.
 */
package unnamed;

public final class ToggleState {
  public final TogglePhase phase;
  public final boolean enabled;

  public ToggleState() {
    this(false, TogglePhase.Idle);
  }

  public ToggleState(boolean enabled, TogglePhase phase) {
    this.enabled = enabled;
    this.phase = phase;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ToggleState)) {
      return false;
    }
    ToggleState toggleState = (ToggleState) obj;
    if (this.enabled != toggleState.enabled) {
      return false;
    }
    return this.phase == toggleState.phase;
  }

  @Override
  public final int hashCode() {
    // Boolean.hashCode gives 1231 for true and 1237 for false, so enabled Idle hashes as Idle's
    // hash plus 38161.
    return this.phase.hashCode() + (Boolean.hashCode(this.enabled) * 31);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder("ToggleState(isEnabled=");
    sb.append(this.enabled);
    sb.append(", phase=");
    sb.append(this.phase);
    sb.append(")");
    return sb.toString();
  }
}
