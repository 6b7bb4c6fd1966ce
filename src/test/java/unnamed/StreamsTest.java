/*
 * Tests DecompressingStream over two sources, an Inflater-backed Decompressor and a BufferedInput,
 * and checks that LineOutputStream drops one trailing carriage return.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import org.junit.Test;

public class StreamsTest {
  private static DecompressingStream inflating(byte[] input) {
    Inflater inflater = new Inflater();
    inflater.setInput(input);
    return new DecompressingStream(new Decompressor(inflater));
  }

  @Test
  public void kindZeroInflates() throws IOException {
    Deflater d = new Deflater();
    d.setInput(new byte[] {1, (byte) 0xFF, 2, 3});
    d.finish();
    byte[] z = new byte[64];
    // deflate returns the count of compressed bytes written into z, so copyOf trims the 64-byte
    // buffer to just the stream.
    DecompressingStream s = inflating(Arrays.copyOf(z, d.deflate(z)));
    assertEquals(1, s.read());
    // The single-byte read returns 0 to 255, so the byte 0xFF comes back as 255, not -1, which
    // would mean end of stream.
    assertEquals(0xFF, s.read());
    byte[] buf = new byte[8];
    // A zero-length read returns 0, not -1, while data remains.
    assertEquals(0, s.read(buf, 0, 0));
    // Only 2 and 3 remain, so asking for 7 yields 2, stored at buf[1] and buf[2].
    assertEquals(2, s.read(buf, 1, 7));
    assertArrayEquals(new byte[] {0, 2, 3}, Arrays.copyOf(buf, 3));
    assertEquals(-1, s.read());
    // Four arbitrary bytes are not a valid zlib stream; the first read is expected to throw rather
    // than return -1.
    assertThrows(IOException.class, () -> inflating(new byte[] {1, 2, 3, 4}).read());
  }

  @Test
  public void kindOneReadsAndSkipsBufferedInput() throws IOException {
    DecompressingStream s = new DecompressingStream(null, new BufferedInput(new byte[] {(byte) 0xFF, 1, 2, 3, 4}));
    assertEquals(0xFF, s.read());
    // Skipping passes over 1 and 2, so the read below gets 3 and 4 into buf[1..2] and buf[3] stays
    // 0.
    assertEquals(2, s.skip(2));
    byte[] buf = new byte[4];
    assertEquals(2, s.read(buf, 1, 3));
    assertArrayEquals(new byte[] {0, 3, 4, 0}, buf);
    assertEquals(-1, s.read());
  }

  @Test
  public void lineOutputDropsOneTrailingCr() {
    LineOutputStream o = new LineOutputStream(new LineSource(StandardCharsets.ISO_8859_1), 4);
    // ISO-8859-1 turns 0xE9 into é; of the two bytes 13 only the last is dropped.
    o.write(new byte[] {(byte) 0xE9, 13, 13}, 0, 3);
    assertEquals("\u00e9\r", o.toString());
  }
}
