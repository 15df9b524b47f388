/*
 * Prints a method call prefixed with "super.", taking the call's type and precedence 30.
 */
package app.archive;

public final class SuperCallExpression extends FileNode {
    private MethodCall call;

    SuperCallExpression(MethodCall call) {
        super(call.type, 30);
        this.call = call;
    }

    public String toString() {
        return "super." + call;
    }
}
