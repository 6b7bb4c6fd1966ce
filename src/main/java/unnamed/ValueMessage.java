/*
 * A message with no fields and one shared default instance, made when the class loads.
 */
package unnamed;

public final class ValueMessage extends MessageBase {
  private static final ValueMessage DEFAULT_INSTANCE = new ValueMessage();

  public static ValueMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
}
