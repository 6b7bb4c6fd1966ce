/*
 * An empty final class with no state, passed to EventHandler.
 */
package unnamed;

public final class EventInfo {
}
