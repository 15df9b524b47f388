/*
 * Prints a call with its receiver, typed by the call's result and binding at precedence 30.
 */
package app.archive;

/**
 * receiver.m(args); constructor calls named this or super print without the receiver.
 */
public final class InstanceCallExpression extends FileNode {
    private FileNode receiver;
    private MethodCall call;

    InstanceCallExpression(FileNode receiver, MethodCall call, Frame frame, int start) {
        super(call.type, 30);
        this.receiver = receiver;
        this.call = call;
    }

    public String toString() {
        // Constructor calls spelled this(...) or super(...) print without a receiver.
        if (call.name.equals("this") || call.name.equals("super")) {
            return call.toString();
        }
        // Receivers below precedence 30 get parentheses before the dot.
        return wrap(receiver, 30) + "." + call;
    }
}
