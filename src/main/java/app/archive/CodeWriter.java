package app.archive;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes source text to a stream with "\r\n" line ends.
 */
public final class CodeWriter {
    private OutputStream out;
    private boolean lineOpen;

    CodeWriter(OutputStream out) {
        this.out = out;
    }

    public void write(String text) {
        try {
            out.write(text.getBytes());
        } catch (IOException e) {
        }
        lineOpen = text.length() > 0 || lineOpen;
    }

    public void writeLine(String text) {
        write(text + "\r\n");
        lineOpen = false;
    }

    public void writeLine(Object value) {
        writeLine(String.valueOf(value));
    }

    public void println(String text) {
        writeLine(text);
    }

    /** Ends a line left open by write. */
    public void endLine() {
        if (lineOpen) {
            writeLine("");
        }
    }

    public void openBlock() {
    }
}
