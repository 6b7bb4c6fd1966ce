/*
 * Reads a fixed byte array in order, with pos holding the next unread index.
 */
package unnamed;

public final class BufferedInput {
  private final byte[] data;
  private int pos;

  public BufferedInput(byte[] data) {
    this.data = data;
  }

  // Copies up to limit bytes into buffer at offset; -1 once all bytes are read.
  public int read(int offset, byte[] buffer, int limit) {
    int n = Math.min(limit, data.length - pos);
    // A limit of 0 returns 0, not -1, even once all bytes are read.
    if (n == 0 && limit > 0) {
      return -1;
    }
    System.arraycopy(data, pos, buffer, offset, n);
    pos += n;
    return n;
  }

  public void skip(int n) {
    pos += Math.min(n, data.length - pos);
  }
}
