/*
 * An empty final class, used as a field type of ClientRecord.
 */
package unnamed;

public final class RecordTime {
}
