/*
 * A builder holding a new Config; build() marks it not mutable and returns it.
 */
package unnamed;

public final class ConfigBuilder extends MessageBuilderBase {
  public ConfigBuilder() {
    super(new Config());
  }
}
