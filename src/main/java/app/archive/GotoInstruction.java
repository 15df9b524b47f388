/*
 * Reads an unconditional jump's two-byte offset after the base instruction and writes it as a
 * listing line whose target is index plus offset.
 */
package app.archive;

import java.io.OutputStream;

public final class GotoInstruction extends OffsetInstruction {
    private int offset;

    public GotoInstruction(int address) {
        super(address);
    }

    @Override
    public final int getLength() {
        return super.getLength() + 2;
    }

    public final int getOffset() {
        return offset;
    }

    @Override
    public final void read(ByteReader reader) {
        super.read(reader);
        offset = reader.readShort();
    }

    @Override
    public final void write(OutputStream out, int pad) {
        try {
            // Example: at index 10 with offset -4 the line reads goto 6, followed by a blank line.
            String text = formatIndex(index, pad)
                    + ":  " + hexOpcode() + " goto " + (index + offset) + "\r\n\r\n";
            out.write(text.getBytes());
        } catch (Exception e) {
        }
    }
}
