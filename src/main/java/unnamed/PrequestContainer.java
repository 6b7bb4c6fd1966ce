/*
 * A marker interface, implemented by PrequestContainerImpl.
 */
package unnamed;

public interface PrequestContainer {
}
