/*
 * A marker interface, implemented by SessionEventImpl.
 */
package unnamed;

public interface SessionEvent {
}
