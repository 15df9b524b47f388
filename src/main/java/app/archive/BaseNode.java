package app.archive;

/**
 * An instruction of a known length whose operands are not decoded.
 */
public class BaseNode extends BaseInstruction {
    int kind;
    private int length;

    BaseNode(int start, int length, int code) {
        super(start, false, null);
        this.length = length;
        opcode = code;
    }

    public int getLength() {
        return length;
    }

    public void read(ByteReader reader) {
        super.read(reader);
        reader.position = index + length;
    }
}
