package app.archive;

/**
 * A region of a class file: a name, its length and its offset in the file.
 */
public class ByteRange {
    public String id;
    public int size;
    public int address;

    ByteRange(String id, int size, int address) {
        this.id = id;
        this.size = size;
        this.address = address;
    }
}
