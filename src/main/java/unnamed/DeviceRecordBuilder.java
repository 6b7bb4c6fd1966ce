/*
 * A builder holding a new DeviceRecord; build() marks it not mutable and returns it.
 */
package unnamed;

public final class DeviceRecordBuilder extends MessageBuilderBase {
  public DeviceRecordBuilder() {
    super(new DeviceRecord());
  }
}
