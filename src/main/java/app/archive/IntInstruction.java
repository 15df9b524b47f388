/*
 * Reads an instruction's integer operand: two bytes through readShort when indexing is set,
 * otherwise one byte taken directly from the reader's buffer.
 */
package app.archive;

public final class IntInstruction extends BaseInstruction {
    private int operand;

    public IntInstruction(int address, boolean indexing, Environment env) {
        super(address, indexing, env);
    }

    @Override
    public final int getLength() {
        // The length grows by the operand's size, two bytes or one.
        return super.getLength() + (indexing ? 2 : 1);
    }

    public final int getOperand() {
        return operand;
    }

    @Override
    public final void read(ByteReader reader) {
        super.read(reader);
        if (indexing) {
            operand = reader.readShort();
        } else {
            operand = reader.bytes[reader.position++];
        }
    }
}
