/*
 * Collects named values, keyed by FieldKey name, in the order the names were first added.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class EncodingContext {
  // Each field's name and value, in the order they were added.
  public final LinkedHashMap<String, Object> fields = new LinkedHashMap<>();

  public EncodingContext add(FieldKey key, Object value) {
    // A repeated name replaces its value but keeps its first position.
    fields.put(key.name, value);
    return this;
  }

  public EncodingContext addLong(FieldKey key, long value) {
    return add(key, value);
  }
}
