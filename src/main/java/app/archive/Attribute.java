package app.archive;

/**
 * An attribute to be written to a ByteWriter. The base holds only its type and writes nothing;
 * subclasses write their content.
 */
public abstract class Attribute {
    int attrType;

    public Attribute(int attrType) {
        this.attrType = attrType;
    }

    public void writeAligned(ByteWriter stream) {
    }
}
