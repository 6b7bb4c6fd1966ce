/*
 * A message type with no fields of its own, set on ClientRecord.
 */
package unnamed;

public final class DeviceRecord extends MessageBase {
}
