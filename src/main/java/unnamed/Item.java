/*
 * A message type with no fields of its own, held in ClientRecord's items list.
 */
package unnamed;

public final class Item extends MessageBase {
}
