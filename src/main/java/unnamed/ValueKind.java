/*
 * The two kinds that an EntryDescriptor's key or value can have.
 */
package unnamed;

public enum ValueKind {
  STRING,
  MESSAGE
}
