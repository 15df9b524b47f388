package app.archive;

/**
 * An instruction naming a pool entry: ldc, field and method access, new, casts and the array
 * creations. count is the argument count of invokeinterface or the dimensions of multianewarray.
 */
public final class ConstantInstruction extends BaseInstruction {
    public int constant;
    public int count;
    private int length;

    ConstantInstruction(int address, Environment env) {
        super(address, false, env);
    }

    public int getLength() {
        return length;
    }

    public void read(ByteReader reader) {
        super.read(reader);
        char shape = Environment.shape(opcode);
        constant = shape == 'c' ? reader.readUnsignedByte() : reader.readUnsignedShort();
        if (shape == 'I' || shape == 'm') {
            count = reader.readUnsignedByte();
        }
        if (shape == 'I' || shape == 'D') {
            reader.position += shape == 'I' ? 1 : 2;
        }
        length = reader.position - index;
    }

    String operandText() {
        return " #" + constant + (count > 0 ? ", " + count : "") + "  // " + env.classFile.describe(constant);
    }
}
