/*
 * Pushes a constant-pool entry onto the value stack as a literal node built from the entry's type
 * and text. setContext must supply the pool before simplify or dumpBody runs, and the frame passed
 * to it is ignored.
 */
package app.archive;

public final class PushInstruction extends TreeNode {
    private int index; // constant pool index
    private ConstantPool constantPool;

    PushInstruction(int bci, int length, int constIndex) {
        super(bci, length);
        index = constIndex;
    }

    @Override
    public final void setContext(ConstantPool cp, Frame frame) {
        this.constantPool = cp;
    }

    @Override
    public final int countOutputs() {
        return 1;
    }

    @Override
    public final ValueList simplify(ValueList stack) {
        Descriptor constant = constantPool.descriptorAt(index);
        return stack.push(new LiteralNode(constant.getType(), constant.toString()));
    }

    @Override
    final void dumpBody(CodeWriter out) {
        out.writeLine("push " + constantPool.descriptorAt(index));
    }
}
