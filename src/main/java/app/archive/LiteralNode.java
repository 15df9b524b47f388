/*
 * A leaf printing its fixed text, at precedence 30 so that wrap with min 30 leaves it bare.
 */
package app.archive;

public final class LiteralNode extends FileNode {
    private String text;

    LiteralNode(String type, String text) {
        super(type, 30);
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
