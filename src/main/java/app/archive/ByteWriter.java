package app.archive;

/**
 * A growing byte buffer; size is the number of bytes written so far.
 */
public final class ByteWriter {
    public int size;
    public byte[] buffer = new byte[64];

    public void write(int b) {
        if (size == buffer.length) {
            byte[] larger = new byte[size * 2];
            System.arraycopy(buffer, 0, larger, 0, size);
            buffer = larger;
        }
        buffer[size++] = (byte) b;
    }

    /** Writes one zero byte. */
    public void pad() {
        write(0);
    }
}
