package app.archive;

/**
 * An Integer (tag 3), Float (tag 4) or Long (tag 5) pool entry; bits holds the raw value.
 */
public final class NumberConstant extends TypeDesc {
    public int tag;
    public long bits;

    NumberConstant(int tag, long bits) {
        this.tag = tag;
        this.bits = bits;
    }

    public final String getName() {
        return tag == 4 ? String.valueOf(Float.intBitsToFloat((int) bits)) : String.valueOf(bits);
    }

    public final String getTypeName() {
        return tag == 3 ? "int" : tag == 4 ? "float" : "long";
    }

    public final String toString() {
        return getTypeName() + " " + getName();
    }
}
