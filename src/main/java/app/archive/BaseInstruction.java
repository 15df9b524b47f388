package app.archive;

import java.io.OutputStream;

/**
 * One decoded instruction: index is its pc, opcode its opcode. The subclasses read the operands.
 */
public class BaseInstruction {
    private static final String[] ARRAY_TYPES = { "boolean", "char", "float", "double", "byte", "short", "int", "long" };

    public int index;
    public int opcode;
    boolean indexing;
    Environment env;

    public BaseInstruction(int address, boolean indexing, Environment env) {
        this.index = address;
        this.indexing = indexing;
        this.env = env;
    }

    public int getLength() {
        return 1;
    }

    public void read(ByteReader reader) {
        opcode = reader.bytes[reader.position++] & 0xFF;
    }

    /** The opcode in two hex digits. */
    public String hexOpcode() {
        return Integer.toHexString(0x100 | opcode).substring(1);
    }

    public String getMnemonic() {
        return Environment.mnemonic(opcode);
    }

    final String formatIndex(int value, int pad) {
        StringBuffer text = new StringBuffer();
        for (int i = String.valueOf(value).length(); i < pad; i++) {
            text.append(' ');
        }
        return text.append(value).toString();
    }

    String operandText() {
        if (this instanceof IntInstruction) {
            int value = ((IntInstruction) this).getOperand();
            return " " + (opcode == 188 && value >= 4 && value <= 11 ? ARRAY_TYPES[value - 4] : String.valueOf(value));
        }
        return "";
    }

    /** One listing line: the pc right-aligned to pad characters, the hex opcode, the mnemonic and the operands. */
    public void write(OutputStream out, int pad) {
        try {
            out.write((formatIndex(index, pad) + ":  " + hexOpcode() + " " + getMnemonic() + operandText() + "\r\n").getBytes());
        } catch (Exception e) {
        }
    }
}
