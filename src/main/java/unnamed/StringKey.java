package unnamed;

import java.util.Objects;

public final class StringKey implements Options {

  /**
   * EMPTY wraps a null string. Objects.hash accepts that null and hashes it without
   * dereferencing it.
   */
  public static final StringKey EMPTY = new StringKey(null);
  public final String value;

  public StringKey(String value) {
    this.value = value;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof StringKey)) {
      return false;
    }
    return Objects.equals(this.value, ((StringKey) obj).value);
  }

  @Override
  public final int hashCode() {
    return Objects.hash(this.value);
  }
}
