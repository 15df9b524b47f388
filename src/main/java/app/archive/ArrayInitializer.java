/*
 * Renders an array initializer as one literal node: createNode joins the elements' text between
 * braces and prefixes '[' to the first element's node type, and simplify pushes that node.
 */
package app.archive;

public final class ArrayInitializer extends Element {

    ArrayInitializer(Element[] values) {
        elements = values;
    }

    @Override
    public final int maxDepth() {
        // Depth comes from the last element only, and createNode reads the first, so at least one
        // element is required.
        return elements[elements.length - 1].maxDepth();
    }

    @Override
    public final ValueList simplify(ValueList stack) {
        return stack.push(createNode());
    }

    public final FileNode createNode() {
        StringBuffer text = new StringBuffer("{ ");
        for (int i = 0; i < elements.length; i++) {
            if (i != 0) {
                text.append(", ");
            }
            text.append(elements[i]);
        }
        text.append(" }");
        String type = "[" + elements[0].createNode().type;
        return new LiteralNode(type, text.toString());
    }
}
