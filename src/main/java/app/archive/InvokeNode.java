/*
 * Adds to an invoke instruction its opcode and the enclosing method's Frame. This lets it tell a
 * static call from a constructor call, and calls through this from other calls.
 */
package app.archive;

/**
 * invokevirtual, invokespecial, invokestatic and invokeinterface.
 */
public final class InvokeNode extends InvokeInstruction {
    private int opcode;
    private Frame frame;

    InvokeNode(int address, int length, int index, int opcode, Frame frame) {
        super(address, length, index);
        this.opcode = opcode;
        this.frame = frame;
    }

    boolean isStatic() {
        // 0xb8 is invokestatic.
        return opcode == 0xb8;
    }

    boolean isConstructor() {
        return getMethodRef().getName().equals("<init>");
    }

    private boolean ownClass() {
        return getMethodRef().getParent().getName().equals(frame.className);
    }

    /**
     * True only for invokespecial (0xb7) on this, where the method's owner differs from the
     * frame's class.
     */
    boolean matchesReceiver(FileNode ref) {
        return opcode == 0xb7 && ref == frame.thisNode && !ownClass();
    }

    /**
     * True when the receiver is this and the method is owned by the frame's own class.
     */
    boolean isThisRef(FileNode ref) {
        return ref == frame.thisNode && ownClass();
    }
}
