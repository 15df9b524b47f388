package app.archive;

/**
 * A typed variable; its name may be a MenuItem, read when printed.
 */
public class ValueType extends FileNode {
    Object name;

    ValueType(String type, Object name) {
        super(type, 30);
        this.name = name;
    }

    public String toString() {
        return String.valueOf(name);
    }
}
