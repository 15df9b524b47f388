/*
 * Turns one bytecode instruction into an expression on the value stack. countInputs and
 * countOutputs give how many stack values it takes and leaves. simplify builds the text node from
 * the inputs: array element reads and writes, comparisons, returns, throw, field reads, new, array
 * creation, length and casts. For any other opcode simplify pushes nothing. setContext must supply
 * the constant pool and frame before descriptor, operandType or simplify reads them.
 */
package app.archive;

/**
 * An instruction without a class of its own: stores, array and field access, new, returns, throw,
 * casts, comparisons and stack shuffles.
 */
public final class OpcodeNode extends TreeNode {
    static final String[] COMPARE = { "==", "!=", "<", ">=", ">", "<=" };
    /**
     * Each operator is padded to four characters in the same order as COMPARE.
     */
    static final String COMPARE_TEXT = " ==  !=  <   >=  >   <= ";

    int opcode;
    int operand;
    int count;
    ValueType variable;
    private ConstantPool cp;
    private Frame frame;

    OpcodeNode(int start, int length, int opcode, int operand, int count) {
        super(start, length);
        this.opcode = opcode;
        this.operand = operand;
        this.count = count;
    }

    public void setContext(ConstantPool cp, Frame frame) {
        this.cp = cp;
        this.frame = frame;
    }

    final Descriptor descriptor() {
        return cp.descriptorAt(operand);
    }

    public int countTargets() {
        // Value returns, plain return and throw have no successor; everything else falls through
        // to one.
        return (opcode >= 0xac && opcode <= 0xb1) || opcode == 0xbf ? 0 : 1;
    }

    public int countInputs() {
        if (opcode >= 0x2e && opcode <= 0x35 || opcode >= 0x94 && opcode <= 0x98 || opcode == 0xb5) {
            return 2;
        }
        if (opcode >= 0x4f && opcode <= 0x56) {
            return 3;
        }
        if (opcode == 0xc5) {
            // For a multi-dimensional array creation, count is the number of dimension sizes taken
            // from the stack.
            return count;
        }
        if (opcode == 0 || opcode == 0x59 || opcode == 0xb1 || opcode == 0xb2 || opcode == 0xbb) {
            return 0;
        }
        return 1;
    }

    public int countOutputs() {
        return opcode == 0x59 || opcode == 0x5c || opcode >= 0x2e && opcode <= 0x35 || opcode >= 0x94 && opcode <= 0x98 || opcode == 0xb2
                || opcode == 0xb4 || opcode >= 0xbb && opcode <= 0xbe || opcode == 0xc0 || opcode == 0xc5 ? 1 : 0;
    }

    static String elementType(String arrayType) {
        // "[I" gives "I". A non-array type falls back to the Object descriptor.
        return arrayType.startsWith("[") ? arrayType.substring(1) : "Ljava/lang/Object;";
    }

    /** The type operand i of this instruction takes, or null when any will do. */
    final String operandType(int i, Element[] operands) {
        // For an array store, operand 2 is the stored value, which must match the array's element
        // type.
        if (opcode >= 0x4f && opcode <= 0x56 && i == 2) {
            return elementType(operands[0].createNode().type);
        }
        if (opcode >= 0xac && opcode <= 0xb0) {
            return frame.returnType;
        }
        return null;
    }

    private static FileNode newArray(String arrayType, FileNode[] counts) {
        String name = SourceFormat.typeString(arrayType);
        // The element name is the typeString text up to its first '['. Each given count adds
        // [count], and each dimension without a count adds []. For example, "[[I" with one count n
        // has 2 dimensions and gives new int[n][], provided typeString renders it as int[][].
        StringBuffer text = new StringBuffer("new ").append(name.substring(0, name.indexOf('[')));
        for (int i = 0; i < counts.length; i++) {
            text.append('[').append(counts[i]).append(']');
        }
        for (int i = counts.length; i < arrayType.lastIndexOf('[') + 1; i++) {
            text.append("[]");
        }
        return new NameNode(arrayType, text.toString());
    }

    public ValueList simplify(ValueList stack) {
        int in = countInputs();
        // Position 0 is the top of the stack, the last value pushed.
        FileNode top = in > 0 ? stack.valueAt(0) : null;
        FileNode node;
        // The constant-pool operand is looked up only from 0xb2 upward, which covers the field,
        // new, object-array and cast branches.
        Descriptor ref = opcode >= 0xb2 ? cp.descriptorAt(operand) : null;
        if (opcode >= 0x2e && opcode <= 0x35) {
            FileNode array = stack.valueAt(1);
            node = new NameNode(elementType(array.type), FileNode.wrap(array, 30) + "[" + top + "]");
        } else if (opcode >= 0x4f && opcode <= 0x56) {
            FileNode array = stack.valueAt(2);
            // Array store: the array is third from the top and the index second. It becomes
            // array[index] = value with rank 11.
            node = new BinaryNode(top.type, new NameNode(top.type, FileNode.wrap(array, 30) + "["
                    + stack.valueAt(1) + "]"), top, "=", 11);
        } else if (opcode >= 0x94 && opcode <= 0x98) {
            // The comparison pushes an int-typed array-free node with operator text "cmp", taking
            // the deeper value as its left side.
            node = new BinaryNode("I", stack.valueAt(1), top, "cmp", 19);
        } else if (opcode >= 0xac && opcode <= 0xb0) {
            node = new UnaryNode(top.type, top, "return ", 0);
        } else if (opcode == 0xbf) {
            node = new UnaryNode(top.type, top, "throw ", 0);
        } else if (opcode == 0xb2) {
            node = new FieldRef(ref.getSignature(), frame.owner(ref), ref.getName());
        } else if (opcode == 0xb4) {
            node = new FieldRef(ref.getSignature(), top, ref.getName());
        } else if (opcode == 0xbb) {
            node = new NameNode(ref.getType(), "new " + ref.getName());
        } else if (opcode == 0xbc) {
            // Primitive arrays take their element letter from operand - 4. For example, operand 10
            // gives 'I' and the type "[I".
            node = newArray("[" + "ZCFDBSIJ".charAt(operand - 4), new FileNode[] { top });
        } else if (opcode == 0xbd) {
            node = newArray("[" + ref.getType(), new FileNode[] { top });
        } else if (opcode == 0xc5) {
            FileNode[] counts = new FileNode[in];
            for (int i = 0; i < in; i++) {
                // The first dimension was pushed first, so it sits deepest. With in = 2, counts[0]
                // is valueAt(1) and counts[1] is valueAt(0).
                counts[i] = stack.valueAt(in - 1 - i);
            }
            node = newArray(ref.getType(), counts);
        } else if (opcode == 0xbe) {
            node = new NameNode("I", FileNode.wrap(top, 30) + ".length");
        } else if (opcode == 0xc0) {
            node = new UnaryNode(ref.getType(), top, "(" + SourceFormat.typeString(ref.getType()) + ") ", 24);
        } else {
            // Instructions with no expression of their own leave the stack from depth in, with
            // nothing new pushed.
            return stack.nodeAt(in);
        }
        return stack.nodeAt(in).push(node);
    }

    void dumpBody(CodeWriter out) {
        out.writeLine(Environment.mnemonic(opcode) + " " + operand);
    }
}
