/*
 * Holds one message and hands it out from build(); subclasses call ensureMutable() before each
 * write.
 */
package unnamed;

public abstract class MessageBuilderBase {
  protected MessageBase message;

  public MessageBuilderBase(MessageBase message) {
    this.message = message;
  }

  // A message given in or already built is never written: edits go to a copy.
  protected final void ensureMutable() {
    if (!message.mutable) {
      message = message.copy();
    }
  }

  public final MessageBase build() {
    // Later writes through this builder go to a fresh copy, which leaves the returned message
    // unchanged.
    message.mutable = false;
    return message;
  }
}
