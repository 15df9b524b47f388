package app.archive;

/**
 * A load, store, ret or iinc: local is the variable's slot (also for the _0 to _3 forms) and
 * delta the increment of iinc. A wide prefix is folded in: opcode is then the widened one.
 */
public final class LocalInstruction extends BaseInstruction {
    public int local;
    public int delta;
    public boolean wide;
    private int length;

    LocalInstruction(int address, Environment env) {
        super(address, false, env);
    }

    public int getLength() {
        return length;
    }

    public void read(ByteReader reader) {
        super.read(reader);
        if (opcode == 196) {
            wide = true;
            opcode = reader.readUnsignedByte();
        }
        if (Environment.shape(opcode) == 'v') {
            local = (opcode - (opcode < 59 ? 26 : 59)) % 4;
        } else {
            local = wide ? reader.readUnsignedShort() : reader.readUnsignedByte();
            if (opcode == 132) {
                delta = wide ? reader.readShort() : reader.bytes[reader.position++];
            }
        }
        length = reader.position - index;
    }

    public String getMnemonic() {
        return (wide ? "wide " : "") + super.getMnemonic();
    }

    String operandText() {
        return Environment.shape(opcode) == 'v' ? "" : " " + local + (opcode == 132 ? ", " + delta : "");
    }
}
