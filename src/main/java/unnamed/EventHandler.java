/*
 * A callback taking two EventInfo objects, a long, a flag and an extra object.
 */
package unnamed;

public interface EventHandler {
  void handle(EventInfo first, EventInfo second, long value, boolean flag, Object extra);
}
