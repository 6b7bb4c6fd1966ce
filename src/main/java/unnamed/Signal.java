/*
 * An abstract class with no members.
 */
package unnamed;

public abstract class Signal {
}
