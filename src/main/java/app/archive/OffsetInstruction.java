package app.archive;

/**
 * A jump: a two-byte (width 2) or four-byte (width 4) offset from the instruction's own pc.
 * GotoInstruction reads its own offset (width 0).
 */
public class OffsetInstruction extends BaseInstruction {
    private int width;
    private int offset;

    public OffsetInstruction(int address) {
        this(address, 0);
    }

    OffsetInstruction(int address, int width) {
        super(address, false, null);
        this.width = width;
    }

    public int getLength() {
        return super.getLength() + width;
    }

    public void read(ByteReader reader) {
        super.read(reader);
        offset = width == 2 ? reader.readShort() : width == 4 ? reader.readInt() : 0;
    }

    /** The pc jumped to. */
    public final int getTarget() {
        return index + (this instanceof GotoInstruction ? ((GotoInstruction) this).getOffset() : offset);
    }

    String operandText() {
        return " " + getTarget();
    }
}
