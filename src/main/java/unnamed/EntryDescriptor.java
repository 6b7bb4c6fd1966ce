/*
 * Describes a key-value entry: the kinds of its key and value, and the value used by default.
 */
package unnamed;

public final class EntryDescriptor {
  public final ValueKind keyKind;
  public final ValueKind valueKind;
  public final Object defaultValue;

  public EntryDescriptor(ValueKind keyKind, ValueKind valueKind, Object defaultValue) {
    this.keyKind = keyKind;
    this.valueKind = valueKind;
    this.defaultValue = defaultValue;
  }
}
