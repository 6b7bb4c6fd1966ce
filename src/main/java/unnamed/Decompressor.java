/*
 * Wraps one Inflater, passed in and exposed as a public final field.
 */
package unnamed;

import java.util.zip.Inflater;

public final class Decompressor {
  public final Inflater inflater;

  public Decompressor(Inflater inflater) {
    this.inflater = inflater;
  }
}
