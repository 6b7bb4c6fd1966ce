/*
 * Growable byte buffer whose toString decodes the bytes written so far using the charset of the
 * LineSource given at construction.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public final class LineOutputStream extends ByteArrayOutputStream {
  public final LineSource encoding;

  public LineOutputStream(LineSource source, int size) {
    super(size);
    this.encoding = source;
  }

  // Drops a trailing carriage return before decoding.
  @Override
  public final String toString() {
    // Only one carriage return is removed, so "a\r\r" decodes as "a\r", and the buffer itself is
    // left unchanged.
    int i = this.count;
    if (i > 0 && this.buf[i - 1] == '\r') {
      i--;
    }
    try {
      // Decoding by charset name can throw; the error goes to ErrorHandler and null is returned.
      return new String(this.buf, 0, i, this.encoding.charset.name());
    } catch (UnsupportedEncodingException e) {
      ErrorHandler.handle(e);
      return null;
    }
  }
}
