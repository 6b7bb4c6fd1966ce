/*
 * Writes one value into an untyped context and may fail with IOException.
 */
package unnamed;

import java.io.IOException;

public interface ValueEncoder {
  void encode(Object value, Object context) throws IOException;
}
