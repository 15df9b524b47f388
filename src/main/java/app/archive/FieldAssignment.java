package app.archive;

public final class FieldAssignment extends ExpressionStatement {
    private FieldRef target;

    FieldAssignment(FieldRef ref, Element expr) {
        super(expr);
        target = ref;
    }

    @Override
    public final void resolve() {
        // target.type serves as the cast type; the cast must come before resolve.
        super.expression = super.expression.cast(target.type);
        super.expression.resolve();
    }

    @Override
    public final FileNode toNode() {
        // The left side uses the same target.type as its node type.
        LiteralNode left = new LiteralNode(
                target.type, target.getOwner().toString());
        FileNode right = super.expression.createNode();
        return new BinaryNode(left.type, left, right, "=", 11);
    }
}
