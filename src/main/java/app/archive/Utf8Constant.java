/*
 * A constant-pool UTF-8 entry: its name is the text itself, and it prints as "utf8 " followed by
 * the text.
 */
package app.archive;

public final class Utf8Constant extends TypeDesc {
    public String text;

    Utf8Constant(String text) {
        this.text = text;
    }

    public final String getName() {
        return text;
    }

    public final String getTypeName() {
        return "utf8";
    }

    public final String toString() {
        return "utf8 " + text;
    }
}
