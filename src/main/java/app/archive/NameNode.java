/*
 * A value whose text is the fixed string it was given.
 */
package app.archive;

public final class NameNode extends FileNode {
    private String name;

    NameNode(String type, String name) {
        super(type, 30);
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
