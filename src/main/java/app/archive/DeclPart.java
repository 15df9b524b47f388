package app.archive;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A piece of text that follows a declaration's name, such as the " = 5" of a constant field.
 */
public final class DeclPart {
    private String text;

    DeclPart(String text) {
        this.text = text;
    }

    /** Writes indent spaces, then the text. */
    final void write(OutputStream out, int indent) throws IOException {
        for (int i = 0; i < indent; i++) {
            out.write(' ');
        }
        out.write(text.getBytes());
    }
}
