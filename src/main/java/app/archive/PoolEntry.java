package app.archive;

/**
 * A resolved constant-pool entry: a class (name and descriptor), a member (parent, name,
 * signature) or a literal (type and Java text).
 */
public final class PoolEntry extends Descriptor {
    private Descriptor parent;
    private String name;
    private String type;
    private String text;

    PoolEntry(Descriptor parent, String name, String type, String text) {
        this.parent = parent;
        this.name = name;
        this.type = type;
        this.text = text;
    }

    Descriptor getParent() {
        return parent;
    }

    String getName() {
        return name;
    }

    String getType() {
        return type;
    }

    String getSignature() {
        return type;
    }

    public String toString() {
        return text;
    }
}
