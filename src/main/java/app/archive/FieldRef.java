package app.archive;

/**
 * owner.field. type holds the field's type; owner is a receiver expression or a class name, read
 * when printed.
 */
public final class FieldRef extends FileNode {
    private Object owner;
    private String field;

    FieldRef(String type, Object owner, String field) {
        super(type, 30);
        this.owner = owner;
        this.field = field;
    }

    final Object getOwner() {
        return this;
    }

    public String toString() {
        if (owner == null) {
            return field;
        }
        return (owner instanceof FileNode ? wrap((FileNode) owner, 30) : String.valueOf(owner)) + "." + field;
    }
}
