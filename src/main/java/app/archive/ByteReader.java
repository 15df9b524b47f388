package app.archive;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Big-endian reader over a byte array. position is the next byte to read; reading past the end
 * throws ArrayIndexOutOfBoundsException.
 */
public final class ByteReader {
    public byte[] bytes;
    public int position;

    public ByteReader(byte[] bytes) {
        this.bytes = bytes;
    }

    public final int readUnsignedByte() {
        return bytes[position++] & 0xFF;
    }

    public final int readUnsignedShort() {
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public final int readShort() {
        return (short) readUnsignedShort();
    }

    public final int readInt() {
        return (readUnsignedShort() << 16) | readUnsignedShort();
    }

    public final long readLong() {
        return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
    }

    /** A u2 length and that many bytes of modified UTF-8. */
    public final String readUTF() throws IOException {
        int start = position;
        position += 2 + ((bytes[start] & 0xFF) << 8 | (bytes[start + 1] & 0xFF));
        return new DataInputStream(new ByteArrayInputStream(bytes, start, position - start)).readUTF();
    }
}
