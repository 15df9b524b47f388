/*
 * Reads a switch's operands, which sit after alignment padding, and keeps keys and absolute target
 * pcs in matching arrays. operandText lists them with the default.
 */
package app.archive;

/**
 * tableswitch or lookupswitch: the keys with their target pcs, and the default target pc.
 */
public final class SwitchInstruction extends BaseInstruction {
    public int defaultTarget;
    public int[] keys;
    public int[] targets;
    private int length;

    SwitchInstruction(int address) {
        super(address, false, null);
    }

    public int getLength() {
        return length;
    }

    public void read(ByteReader reader) {
        super.read(reader);
        // Skips the padding to the next multiple of 4 after the opcode: an opcode at 5 gives (9) &
        // ~3 = 8.
        reader.position = (index + 4) & ~3;
        // Offsets are relative to the pc of the switch opcode.
        defaultTarget = index + reader.readInt();
        int low = opcode == 170 ? reader.readInt() : 0;
        // Opcode 170 (tableswitch) stores low and high, giving high - low + 1 cases; lookupswitch
        // stores the pair count.
        int count = opcode == 170 ? reader.readInt() - low + 1 : reader.readInt();
        // A count beyond what the bytes could hold stops before the arrays are allocated.
        if (count < 0 || count > reader.bytes.length / 4) {
            throw new IllegalArgumentException("bad switch at " + index);
        }
        keys = new int[count];
        targets = new int[count];
        for (int i = 0; i < count; i++) {
            keys[i] = opcode == 170 ? low + i : reader.readInt();
            targets[i] = index + reader.readInt();
        }
        // The length covers the opcode, the padding and all operands.
        length = reader.position - index;
    }

    String operandText() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            text.append(' ').append(keys[i]).append(": ").append(targets[i]).append(',');
        }
        return text.append(" default: ").append(defaultTarget).toString();
    }
}
