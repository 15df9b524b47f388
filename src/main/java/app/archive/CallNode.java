package app.archive;

/**
 * A constructor call: the invoker text is "new Foo".
 */
public final class CallNode extends MethodCall {
    CallNode(String type, String invoker, FileNode[] args) {
        super(type, invoker, args);
    }
}
