/*
 * Holds a single object, given at construction, as a public final field.
 */
package unnamed;

public final class PrequestContainerImpl implements PrequestContainer {
  public final Object prequest;

  public PrequestContainerImpl(Object prequest) {
    this.prequest = prequest;
  }
}
