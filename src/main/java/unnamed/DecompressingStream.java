/*
 * InputStream over one of two sources chosen by the constructor: kind 0 pulls bytes from a
 * Decompressor's Inflater, and kind 1 reads from a BufferedInput. For kind 0, the single-byte
 * read() goes through the array read; for kind 1, it calls the BufferedInput directly. skip() is
 * handled directly only for kind 1.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;

public final class DecompressingStream extends InputStream {

    public final int kind;
    public final Object source;

    public DecompressingStream(Decompressor source) {
        this.kind = 0;
        this.source = source;
    }

    public DecompressingStream(Decompressor source, BufferedInput input) {
        this.kind = 1;
        this.source = input;
    }

    @Override
    public final int read(byte[] buffer, int offset, int limit) throws IOException {
        switch (this.kind) {
            case 0:
                try {
                    Decompressor decompressor = (Decompressor) source;
                    int result = decompressor.inflater.inflate(buffer, offset, limit);
                    // A positive count is returned as is. Zero is normal when limit is 0. Zero
                    // with no input left means end of stream (-1). Zero while input is still
                    // pending is reported as an IOException giving the requested and remaining
                    // counts.
                    if (result > 0) {
                        return result;
                    }
                    if (limit == 0) {
                        return 0;
                    }
                    if (decompressor.inflater.getRemaining() == 0) {
                        return -1;
                    }
                    int remaining = decompressor.inflater.getRemaining();
                    throw new IOException("Read no bytes (requested up to " + limit + ") but did not reach end of stream, had " + remaining);
                } catch (DataFormatException e) {
                    // Corrupt compressed data surfaces as an IOException wrapping the
                    // DataFormatException.
                    throw new IOException(e);
                }
            default:
                BufferedInput source = (BufferedInput) this.source;
                // BufferedInput.read takes the offset first and the buffer second.
                return source.read(offset, buffer, limit);
        }
    }

    @Override
    public final int read() throws IOException {
        switch (this.kind) {
            case 0: {
                byte[] buffer = new byte[1];
                // Masking with 0xFF keeps the byte 0xFF, which is -1 as a Java byte, apart from
                // end of stream: it returns 255.
                return read(buffer, 0, 1) != -1 ? buffer[0] & 0xFF : -1;
            }
            default: {
                BufferedInput source = (BufferedInput) this.source;
                byte[] buffer = new byte[1];
                return source.read(0, buffer, 1) != -1 ? buffer[0] & 0xFF : -1;
            }
        }
    }

    @Override
    public long skip(long n) throws IOException {
        switch (this.kind) {
            case 1:
                if (n > 0) {
                    BufferedInput source = (BufferedInput) this.source;
                    // Requests above Integer.MAX_VALUE are clamped: asking to skip 5,000,000,000
                    // skips and reports 2,147,483,647.
                    int toSkip = (n > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) n;
                    source.skip(toSkip);
                    return toSkip;
                }
                return 0;
            default:
                // Kind 0 falls back to InputStream.skip, which reads and discards through read.
                return super.skip(n);
        }
    }
}
