/*
 * A load node that leaves one value: simplify pushes the bound variable onto the value stack.
 */
package app.archive;

/**
 * Loads a local variable. The variable is bound by the folding pass.
 */
public final class VariableRef extends TreeNode {
    int slot;
    char category;
    ValueType variable;

    VariableRef(int start, int length, int slot, char category) {
        super(start, length);
        this.slot = slot;
        this.category = category;
    }

    final boolean accepts(IncrementNode increment) {
        // Matches an increment only when this is an int load of the same slot.
        return category == 'I' && increment.slot == slot;
    }

    public int countOutputs() {
        return 1;
    }

    public ValueList simplify(ValueList stack) {
        return stack.push(variable);
    }

    void dumpBody(CodeWriter out) {
        out.writeLine("load " + category + " " + slot);
    }
}
