/*
 * A builder holding a new Item; build() marks it not mutable and returns it.
 */
package unnamed;

public final class ItemBuilder extends MessageBuilderBase {
  public ItemBuilder() {
    super(new Item());
  }
}
