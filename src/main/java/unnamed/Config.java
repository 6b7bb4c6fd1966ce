/*
 * A message type with no fields of its own, built through ConfigBuilder.
 */
package unnamed;

public final class Config extends MessageBase {
}
