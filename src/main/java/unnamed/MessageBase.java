/*
 * The base of every message type: copy() clones shallowly and flags the clone as mutable for a
 * builder.
 */
package unnamed;

public abstract class MessageBase implements Cloneable {
  // False until copy() makes a private copy for a builder; build() sets it back to false.
  boolean mutable;

  public MessageBase copy() {
    try {
      MessageBase m = (MessageBase) clone();
      m.mutable = true;
      return m;
    } catch (CloneNotSupportedException e) {
      // Cannot happen, since the class implements Cloneable; it is rethrown unchecked.
      throw new AssertionError(e);
    }
  }
}
