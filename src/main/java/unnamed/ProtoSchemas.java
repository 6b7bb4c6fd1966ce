/*
 * Shared descriptor for an entry pairing a string with a message, using ValueMessage's default
 * instance.
 */
package unnamed;

public abstract class ProtoSchemas {
  public static final EntryDescriptor STRING_MESSAGE_FIELD = new EntryDescriptor(ValueKind.STRING, ValueKind.MESSAGE, ValueMessage.getDefaultInstance());
}
