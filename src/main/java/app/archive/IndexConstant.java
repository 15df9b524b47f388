package app.archive;

/**
 * A pool entry that names one Utf8 entry: String (8), MethodType (16), Module (19), Package (20).
 */
public final class IndexConstant extends TypeDesc {
    public int tag;
    public int index;

    IndexConstant(int tag, int index, ClassFile owner) {
        this.tag = tag;
        this.index = index;
        this.owner = owner;
    }

    public final String getName() {
        return owner.constants[index].getName();
    }

    public final String getTypeName() {
        return ClassFile.TAG_NAMES[tag];
    }

    public final String toString() {
        return getTypeName() + " " + getName();
    }
}
