/*
 * Represents an expression as a tree of fragments and turns it into a FileNode on demand.
 * createNode calls toTree, which subclasses may override. For a plain Element, toTree calls back
 * into createNode, and the busy flag turns that second call into build. build pushes each
 * operand's node onto a ValueList and lets the inner instruction combine them. resolve walks the
 * tree and casts each operand to the type its consumer expects.
 */
package app.archive;

/**
 * An expression fragment: an instruction (inner) applied to operand fragments. A negated element
 * wraps the one it negates as its only operand.
 */
public class Element extends Statement {
    Context inner;
    Element[] children;
    /**
     * Operand list used when children is null, since operands prefers children.
     */
    Element[] elements;
    private boolean negated;
    /**
     * Set while toTree runs, so a nested createNode builds directly instead of recursing forever.
     */
    private boolean busy;

    Element() {
    }

    Element(Context inner, Element[] children) {
        this.inner = inner;
        this.children = children;
        copyFrom(inner);
        if (inner.countTargets() == 1) {
            initFrom(inner);
        }
    }

    final Element[] operands() {
        return children != null ? children : elements;
    }

    public int countInputs() {
        return operands() == null ? 0 : operands().length;
    }

    public int countOutputs() {
        return 1;
    }

    public ValueList simplify(ValueList stack) {
        return stack.push(createNode());
    }

    final ValueList apply(ValueList stack) {
        return simplify(stack);
    }

    public FileNode createNode() {
        if (busy) {
            return build();
        }
        busy = true;
        try {
            return toTree();
        } finally {
            busy = false;
        }
    }

    public FileNode toTree() {
        return createNode();
    }

    private FileNode build() {
        if (negated) {
            return FileNode.negate(children[0].createNode());
        }
        ValueList stack = new ValueList();
        for (int i = 0; i < countInputs(); i++) {
            stack = operands()[i].simplify(stack);
        }
        // Operands are pushed in order, so the first ends up deepest in the list, as on the
        // bytecode stack.
        return inner.simplify(stack).value;
    }

    Element getOperandAt(int index) {
        return operands()[index];
    }

    public void resolve() {
        coerceBool();
    }

    /**
     * Coerces each operand to the type its instruction takes, then resolves it.
     */
    public void coerceBool() {
        Element[] operands = operands();
        for (int i = 0; operands != null && i < operands.length; i++) {
            String type = null;
            if (inner instanceof InvokeInstruction) {
                InvokeInstruction call = (InvokeInstruction) inner;
                // A non-static call whose operand count reaches its input count carries the
                // receiver first, so argument types start at operand 1.
                int offset = call.isStatic() || operands.length < call.countInputs() ? 0 : 1;
                if (i >= offset) {
                    type = extractArgType(call.getMethodRef().getSignature(), i - offset);
                }
            } else if (inner instanceof OpcodeNode) {
                type = ((OpcodeNode) inner).operandType(i, operands);
            } else if (operands.length == 2 && inner instanceof JumpInstruction) {
                // In a two-operand comparison each side is cast to the other's type, so a boolean
                // compared with literal 1 prints true.
                type = operands[1 - i].createNode().type;
            }
            if (type != null) {
                operands[i] = operands[i].cast(type);
            }
            operands[i].resolve();
        }
    }

    /**
     * Returns this expression as the given type: Z turns literal 0 and 1 into false and true, C
     * turns an int literal into a char literal.
     */
    Element substitute(String type) {
        // Only int literals are rewritten; anything else comes back unchanged.
        if (!(inner instanceof Literal) || !((Literal) inner).type.equals("I")) {
            return this;
        }
        Literal literal = (Literal) inner;
        String text = literal.text;
        int value = Integer.parseInt(text);
        if (type.equals("Z") && (value == 0 || value == 1)) {
            text = value == 0 ? "false" : "true";
        } else if (type.equals("C") && value >= 32 && value < 127 && value != '\'' && value != '\\') {
            text = "'" + (char) value + "'";
        } else if (type.equals("C")) {
            text = "(char) " + value;
        } else {
            return this;
        }
        // A new Element and Literal are returned, so the original literal is not altered.
        return new Element(new Literal(literal.getStart(), literal.getLength(), type, text), children);
    }

    final Element cast(String type) {
        return substitute(type);
    }

    final Element withArg(String type) {
        return substitute(type);
    }

    final Element negate() {
        // Negating twice returns the original object: a.negate().negate() is a.
        if (negated) {
            return children[0];
        }
        Element e = new Element();
        e.children = new Element[] { this };
        e.negated = true;
        e.copyFrom(this);
        return e;
    }

    boolean contains(FileNode node) {
        // Matches on rendered text, so separate trees that print alike count as equal, and each
        // call rebuilds the node tree through toString.
        if (toString().equals(node.toString())) {
            return true;
        }
        Element[] operands = operands();
        for (int i = 0; operands != null && i < operands.length; i++) {
            if (operands[i].contains(node)) {
                return true;
            }
        }
        return false;
    }

    boolean matches(FileNode node) {
        return contains(node);
    }

    final void linkOperand(Element first) {
        copyFrom(first);
    }

    final void linkInstruction(InvokeInstruction call) {
        initFrom(call);
    }

    public int maxDepth() {
        // Without an inner instruction, as for a negation, the start index is returned instead.
        return inner != null ? inner.maxDepth() : getStart();
    }

    public String toString() {
        return createNode().toString();
    }
}
