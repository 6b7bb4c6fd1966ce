/*
 * Holds the Charset given at construction as a public final field.
 */
package unnamed;

import java.nio.charset.Charset;

public final class LineSource {
  public final Charset charset;

  public LineSource(Charset charset) {
    this.charset = charset;
  }
}
