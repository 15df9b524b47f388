/*
 * Keeps its own copy of the size bytes that start at address in the given buffer.
 */
package app.archive;

public final class ByteArrayData extends ByteRange {
    byte[] data;

    ByteArrayData(String id, int size, int address, byte[] bytes) {
        super(id, size, address);
        data = new byte[size];
        System.arraycopy(bytes, address, data, 0, size);
    }
}
