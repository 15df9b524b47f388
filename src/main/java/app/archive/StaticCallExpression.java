/*
 * Prints a static call as owner.call, or as the bare call when the owner is the class being
 * decoded, at precedence 30.
 */
package app.archive;

/**
 * Owner.m(args); the owner is left out for the current class.
 */
public final class StaticCallExpression extends FileNode {
    private String owner;
    private MethodCall call;

    StaticCallExpression(Descriptor owner, MethodCall call, ConstantPool cp, Frame frame, int start) {
        super(call.type, 30);
        // A null owner marks a call on frame.className, which toString prints without a prefix.
        this.owner = owner.getName().equals(frame.className) ? null : owner.getName();
        this.call = call;
    }

    public String toString() {
        return owner == null ? call.toString() : owner + "." + call;
    }
}
