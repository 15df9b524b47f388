package app.archive;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Writes the Java source of a class file: its header, fields and methods. A method whose code
 * cannot be decompiled is given as an instruction listing.
 */
public final class Decoder {
    /**
     * JUMPS is RULES without BreakRule. method uses RULES on the first pass and JUMPS on the
     * second.
     */
    private static final RewriteRule[] JUMPS = { new SequenceRule(), new LoopRule(), new ConditionRule(),
            new HandlerMerger(), new MonitorRule(), new SwitchRule() };
    private static final RewriteRule[] RULES = { new SequenceRule(), new LoopRule(), new ConditionRule(),
            new HandlerMerger(), new MonitorRule(), new SwitchRule(), new BreakRule() };
    private String archiveName;

    public Decoder(String archiveName, boolean forced, boolean unused) {
        this.archiveName = archiveName;
        // Options.forced is static, so the flag holds for every Decoder, not just this one.
        Options.forced = forced;
    }

    public void decode(byte[] classBytes, boolean unused, OutputStream out) {
        CodeWriter writer = new CodeWriter(out);
        ClassFile cf;
        // A class that cannot be parsed yields a single comment line naming the archive entry and
        // the error.
        try {
            cf = new ClassFile(new ByteReader(classBytes));
        } catch (Throwable e) {
            writer.writeLine("// " + archiveName + ": not a class file (" + e + ")");
            return;
        }
        try {
            decode(cf, writer, out);
        } catch (Throwable e) {
            writer.writeLine("// " + e);
        }
    }

    private void decode(ClassFile cf, CodeWriter writer, OutputStream out) {
        ConstantPool cp = new ConstantPool(cf);
        String name = cp.descriptorAt(cf.thisClass).getName();
        boolean isInterface = (cf.access & 0x200) != 0;
        // A name with no dot is in the default package and gets no package line.
        if (name.lastIndexOf('.') > 0) {
            writer.writeLine("package " + name.substring(0, name.lastIndexOf('.')) + ";");
            writer.writeLine("");
        }
        // 0x200 is the interface flag. Interfaces keep only the public and final bits because they
        // are implicitly abstract, while classes also keep abstract (0x400).
        StringBuffer header = new StringBuffer(SourceFormat.modifierString(cf.access & (isInterface ? 0x11 : 0x411)))
                .append(isInterface ? "interface " : "class ").append(name.substring(name.lastIndexOf('.') + 1));
        // A superclass index of 0, or java/lang/Object, leaves out the extends clause.
        if (cf.superClass != 0 && !cf.getClassName(cf.superClass).equals("java/lang/Object")) {
            header.append(" extends ").append(cp.descriptorAt(cf.superClass).getName());
        }
        for (int i = 0; i < cf.interfaces.length; i++) {
            // The first interface brings the keyword, extends for an interface and implements for
            // a class; later ones are comma-separated, as in implements A, B.
            header.append(i > 0 ? ", " : isInterface ? " extends " : " implements ")
                    .append(cp.descriptorAt(cf.interfaces[i]).getName());
        }
        writer.writeLine(header.toString());
        writer.writeLine("{");
        for (int i = 0; i < cf.fields.length; i++) {
            MemberInfo field = cf.fields[i];
            // A field that throws anywhere in this block is skipped silently, with nothing
            // written.
            try {
                // 0xdf clears bit 0x20 from the field's flags before printing.
                DeclStatement declaration = new DeclStatement(field.access & 0xdf, field.name, field.descriptor);
                ByteArrayData constant = field.getAttribute("ConstantValue");
                if (constant != null) {
                    // The attribute holds a big-endian two-byte pool index, so bytes 0x00 0x0A
                    // give entry 10. Casting to the field descriptor turns 0 and 1 into false and
                    // true for a boolean field, and ints into char literals for a char field.
                    Descriptor value = cp.descriptorAt((constant.data[0] & 0xff) << 8 | constant.data[1] & 0xff);
                    Literal literal = new Literal(0, 0, value.getType(), value.toString());
                    declaration.items = new DeclPart[] { new DeclPart(" = "
                            + new Element(literal, new Element[0]).cast(field.descriptor)) };
                    declaration.count = 1;
                }
                declaration.write(out);
            } catch (Throwable e) {
            }
        }
        for (int i = 0; i < cf.methods.length; i++) {
            // 0x1040 combines the synthetic and bridge flags, and methods with either one are
            // omitted.
            if ((cf.methods[i].access & 0x1040) == 0) {
                method(cf, cp, name, cf.methods[i], writer, out);
            }
        }
        writer.writeLine("}");
    }

    private void method(ClassFile cf, ConstantPool cp, String className, MemberInfo m, CodeWriter writer,
            OutputStream out) {
        Frame frame = null;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Throwable failure = null;
        boolean structured = false;
        // A method left unstructured is printed again without BreakRule, whose breaks and
        // continues would name loops that are not there, so that each jump shows as one.
        for (int pass = 0; pass < 2 && !structured && failure == null; pass++) {
            frame = new Frame(className, (m.access & 8) != 0, m.descriptor);
            frame.initializer = m.name.equals("<clinit>");
            body.reset();
            try {
                structured = m.code == null || decompile(cf, cp, m, frame, new CodeWriter(body), pass == 0 ? RULES : JUMPS);
            } catch (Throwable e) {
                failure = e;
            }
        }
        StringBuffer text = new StringBuffer(Statement.indent(1));
        if (m.name.equals("<clinit>")) {
            text.append("static");
        } else {
            // 0xd3f keeps the access, static, final, synchronized, native, abstract and strict
            // bits.
            text.append(SourceFormat.modifierString(m.access & 0xd3f));
            if (m.name.equals("<init>")) {
                text.append(className.substring(className.lastIndexOf('.') + 1));
            } else {
                text.append(SourceFormat.typeString(frame.returnType)).append(' ').append(m.name);
            }
            text.append('(');
            // Parameter names and types come from the first frame.parameters locals of the frame
            // from the last pass.
            for (int i = 0; i < frame.parameters; i++) {
                ValueType parameter = (ValueType) frame.locals.elementAt(i);
                text.append(i > 0 ? ", " : "").append(SourceFormat.typeString(parameter.type)).append(' ')
                        .append(parameter);
            }
            text.append(')');
        }
        // Without code, the header ends in a semicolon and no body is written.
        if (m.code == null) {
            writer.writeLine(text.append(';').toString());
            return;
        }
        writer.writeLine(text.toString());
        writer.writeLine(Statement.indent(1) + "{");
        if (failure == null) {
            // Declarations go after the super or this call that begins a constructor.
            String code = new String(body.toByteArray());
            // If the body has no newline, indexOf gives -1 and split becomes 0, so the
            // declarations come first.
            int split = m.name.equals("<init>") && (code.trim().startsWith("super(") || code.trim().startsWith("this("))
                    ? code.indexOf('\n') + 1 : 0;
            writer.write(code.substring(0, split));
            for (int i = frame.parameters; i < frame.locals.size(); i++) {
                ValueType local = (ValueType) frame.locals.elementAt(i);
                // Locals listed in frame.caught are not declared here.
                if (!frame.caught.contains(local)) {
                    writer.writeLine(Statement.indent(2) + SourceFormat.typeString(local.type) + " " + local + ";");
                }
            }
            writer.write(code.substring(split));
        } else {
            // After a failed pass, the error becomes a comment followed by the raw instruction
            // listing written straight to out. CodeWriter does not buffer, so the order on the
            // stream is kept.
            writer.writeLine(Statement.indent(2) + "// " + failure);
            try {
                BaseInstruction[] code = new Environment(cf, m.code).decodeAll();
                for (int i = 0; i < code.length; i++) {
                    code[i].write(out, 10);
                }
            } catch (Throwable e) {
                // If even the listing fails, its error becomes another comment.
                writer.writeLine(Statement.indent(2) + "// " + e);
            }
        }
        writer.writeLine(Statement.indent(1) + "}");
    }

    /** Writes the statements of the method; false when they are left as labelled nodes. */
    private boolean decompile(ClassFile cf, ConstantPool cp, MemberInfo m, Frame frame, CodeWriter out,
            RewriteRule[] rules) {
        // Each row holds start, end, handler and catch type. A type of 0 gives a null type,
        // meaning a handler for any exception.
        int[][] table = m.exceptions;
        ExceptionEntry[] handlers = new ExceptionEntry[table.length];
        for (int i = 0; i < table.length; i++) {
            handlers[i] = new ExceptionEntry(table[i][0], table[i][1], table[i][2],
                    table[i][3] == 0 ? null : cp.descriptorAt(table[i][3]).getType());
        }
        // Nodes are indexed by bytecode offset, so the slots that fall inside multi-byte
        // instructions stay null.
        CodeGraph graph = new CodeGraph(m.code.length, handlers, frame.names);
        BaseInstruction[] code = new Environment(cf, m.code).decodeAll();
        for (int i = 0; i < code.length; i++) {
            TreeNode node = node(code[i], frame, handlers);
            node.setContext(cp, frame);
            graph.nodes[code[i].index] = node;
        }
        graph.fold(frame);
        graph.reduce(rules);
        // Statements count 1 and any other remaining node counts 2, so live is 1 only when a
        // single Statement is left. Each Statement is resolved along the way.
        int live = 0;
        for (int i = 0; i < graph.nodes.length; i++) {
            if (graph.nodes[i] instanceof Statement) {
                ((Statement) graph.nodes[i]).resolve();
                live++;
            } else if (graph.nodes[i] != null) {
                live += 2;
            }
        }
        Context root = graph.nodes[0];
        if (live == 1 && root instanceof BasicBlock) {
            BasicBlock block = (BasicBlock) root;
            if (block.item(block.items.size() - 1) instanceof ReturnStatement) {
                block.items.removeElementAt(block.items.size() - 1);
            }
            // The scope spans the whole code, and the brace is omitted because method prints the
            // method's braces itself.
            block.setScope(new ScopeFrame(null, 0, m.code.length));
            block.printBlock(out, 2, true);
            return true;
        }
        // Left unstructured: each node under its index, with the jump a block ends in unless it
        // leads to the next node.
        for (int i = 0, next; i < graph.nodes.length; i = next) {
            // next becomes the index of the following non-null node, the one control falls into.
            for (next = i + 1; next < graph.nodes.length && graph.nodes[next] == null; next++) {
            }
            Context node = graph.nodes[i];
            if (node != null) {
                out.writeLine(Statement.indent(1) + "  " + i + ":");
                node.printBlock(out, 2, true);
                // A statement with one target other than next gets an explicit goto. For example,
                // a node at 0 targeting 12, followed by a node at 5, prints goto 12.
                if (node instanceof Statement && node.countTargets() == 1 && node.getTarget(0) != next) {
                    out.writeLine(Statement.indent(2) + "goto " + node.getTarget(0) + ";");
                }
                // Closes any line the node left open.
                out.endLine();
            }
        }
        return false;
    }

    /**
     * Maps one decoded instruction to its tree node by opcode range. An opcode outside every
     * range, such as jsr, ret or swap, throws with its mnemonic, which method catches and answers
     * with the instruction listing.
     */
    private static TreeNode node(BaseInstruction b, Frame frame, ExceptionEntry[] handlers) {
        int op = b.opcode;
        int pc = b.index;
        int length = b.getLength();
        int constant = b instanceof ConstantInstruction ? ((ConstantInstruction) b).constant : 0;
        for (int i = 0; i < handlers.length; i++) {
            // An instruction that starts a handler and pops the thrown value (0x57) or stores it
            // with astore (0x3a, 0x4b to 0x4e) becomes a node that consumes the exception.
            if (handlers[i].handler == pc && (op == 0x57 || op == 0x3a || op >= 0x4b && op <= 0x4e)) {
                return op == 0x57 ? (TreeNode) new ExceptionPop(pc, length)
                        : new ExceptionStore(pc, length, ((LocalInstruction) b).local);
            }
        }
        if (op == 1) {
            return new Literal(pc, length, Frame.NULL_TYPE, "null");
        } else if (op <= 8 && op > 0) {
            return new Literal(pc, length, "I", String.valueOf(op - 3));
        } else if (op <= 15 && op > 0) {
            // lconst is 9 and 10, fconst 11 to 13 and dconst 14 and 15. Opcode 12 gives type F and
            // value 12 - 11 = 1, printed as 1.0F.
            String type = op <= 10 ? "J" : op <= 13 ? "F" : "D";
            int value = op - (op <= 10 ? 9 : op <= 13 ? 11 : 14);
            return new Literal(pc, length, type, value + (op <= 10 ? "L" : op <= 13 ? ".0F" : ".0"));
        } else if (op == 16 || op == 17) {
            return new Literal(pc, length, "I", String.valueOf(((IntInstruction) b).getOperand()));
        } else if (op >= 18 && op <= 20) {
            return new PushInstruction(pc, length, constant);
        } else if (op >= 21 && op <= 45) {
            // Loads 21 to 25 take their type from the opcode, and the short forms 26 to 45 come
            // four per type, so 30 gives (30 - 26) / 4 = 1, which is J.
            return new VariableRef(pc, length, ((LocalInstruction) b).local, "IJFDA".charAt(op < 26 ? op - 21 : (op - 26) / 4));
        } else if (op >= 54 && op <= 78) {
            // The short store forms 59 to 78 map back to their general opcode: 75 gives 54 + 16 /
            // 4 = 58, astore.
            return new OpcodeNode(pc, length, op < 59 ? op : 54 + (op - 59) / 4, ((LocalInstruction) b).local, 0);
        } else if (op >= 96 && op <= 131 && (op < 116 || op > 119)) {
            // kind indexes signs and ranks. Opcodes 96 to 115 are add, sub, mul, div and rem in
            // four types each; 120 to 125 are the shifts and 126 to 131 are and, or and xor, two
            // types each. 121 gives kind 5, <<, and being odd, type J. Higher ranks bind tighter.
            int kind = op < 116 ? (op - 96) / 4 : op < 126 ? 5 + (op - 120) / 2 : 8 + (op - 126) / 2;
            String type = op < 116 ? "IJFD".substring((op - 96) % 4, (op - 96) % 4 + 1) : (op % 2 == 0 ? "I" : "J");
            String[] signs = { "+", "-", "*", "/", "%", "<<", ">>", ">>>", "&", "|", "^" };
            int[] ranks = { 21, 21, 22, 22, 22, 20, 20, 20, 17, 15, 16 };
            return new BinaryOperator(op, ranks[kind], type, signs[kind]).at(pc);
        } else if (op >= 116 && op <= 119) {
            return new UnaryExpression(op, 24, "IJFD".substring(op - 116, op - 115), "-").at(pc);
        } else if (op >= 133 && op <= 147) {
            // Conversions 133 to 147 index their target type, so 133 (i2l) gives J and a (long)
            // prefix.
            String type = "JFDIFDIJDIJFBCS".substring(op - 133, op - 132);
            return new UnaryExpression(op, 24, type, "(" + SourceFormat.typeString(type) + ") ").at(pc);
        } else if (op == 132) {
            return new IncrementNode(pc, length, ((LocalInstruction) b).local, ((LocalInstruction) b).delta);
        } else if (op >= 153 && op <= 166 || op == 198 || op == 199) {
            return new JumpInstruction(pc, length, ((OffsetInstruction) b).getTarget(), op);
        } else if (op == 170 || op == 171) {
            return new SwitchJump((SwitchInstruction) b);
        } else if (op == 167 || op == 200) {
            return new GotoStatement(pc, length, ((OffsetInstruction) b).getTarget());
        } else if (op >= 182 && op <= 185) {
            return new InvokeNode(pc, length, constant, op, frame);
        } else if (op == 193) {
            return new InstanceOfExpr(pc, length, constant);
        } else if (op == 188) {
            return new OpcodeNode(pc, length, op, ((IntInstruction) b).getOperand(), 0);
        } else if (op == 0 || op >= 46 && op <= 53 || op >= 79 && op <= 90 || op == 92 || op >= 148 && op <= 152
                || op >= 172 && op <= 181 || op >= 187 && op <= 195 || op == 197) {
            return new OpcodeNode(pc, length, op, constant, b instanceof ConstantInstruction
                    ? ((ConstantInstruction) b).count : 0);
        }
        throw new IllegalStateException(Environment.mnemonic(op));
    }
}
