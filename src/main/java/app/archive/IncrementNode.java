/*
 * Records the slot and delta of an iinc.
 */
package app.archive;

/**
 * iinc: adds delta to an int local.
 */
public final class IncrementNode extends TreeNode {
    int slot;
    int delta;
    /**
     * The constructor leaves this null; getValueType returns whatever has been assigned to it
     * since.
     */
    ValueType variable;

    IncrementNode(int start, int length, int slot, int delta) {
        super(start, length);
        this.slot = slot;
        this.delta = delta;
    }

    final ValueType getValueType() {
        return variable;
    }

    void dumpBody(CodeWriter out) {
        out.writeLine("inc " + slot + " " + delta);
    }
}
