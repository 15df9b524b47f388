package app.archive;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The nodes of one method keyed by their index, with the count of links into each index: one per
 * jump or fall-through, one for the method entry, and one for the start, end and handler of each
 * remaining exception entry.
 */
public final class CodeGraph implements Walker {
    ExceptionEntry[] handlers;
    NameCounter names;
    Context[] nodes;
    private int[] links;
    /** The continue and break scopes of each loop, by the index of its start. */
    private Hashtable scopes = new Hashtable();
    /**
     * Where each loop with a break exits, by the index of its start: one more link each until the
     * loop is built, so that no rule takes that place into the loop.
     */
    Hashtable exits = new Hashtable();
    /** The range lookupLeft and lookupRight search. */
    private int low;
    private int high;

    CodeGraph(int length, ExceptionEntry[] handlers, NameCounter names) {
        nodes = new Context[length + 1];
        this.handlers = handlers;
        this.names = names;
        high = nodes.length;
    }

    final Context contextAt(int index) {
        return index >= 0 && index < nodes.length ? nodes[index] : null;
    }

    public final TreeNode visit(int index) {
        return contextAt(index) instanceof TreeNode ? (TreeNode) nodes[index] : null;
    }

    final Context lookupLeft(Context node) {
        for (int i = node.getIndex() - 1; i >= low; i--) {
            if (nodes[i] != null) {
                return nodes[i];
            }
        }
        return null;
    }

    /**
     * The nearest node after the given one. After a handler entry that is its body, so none when
     * other jumps lead there too.
     */
    final Context lookupRight(Context node) {
        for (int i = node.getIndex() + 1; i < high; i++) {
            if (nodes[i] != null) {
                boolean handler = node instanceof ExceptionStore || node instanceof ExceptionPop;
                return handler && links[i] != 1 ? null : nodes[i];
            }
        }
        return null;
    }

    /**
     * Removes the node at the index of the given one. A caught exception's variable becomes the
     * name the next NameCounter.resolve hands out.
     */
    final void track(Context node) {
        if (node instanceof ExceptionStore) {
            names.next = (MenuItem) ((ExceptionStore) node).variable.name;
        }
        if (node.getIndex() >= 0) {
            nodes[node.getIndex()] = null;
        }
    }

    /** Puts the node at its index; a statement goes in as a BasicBlock. */
    final Context store(Context node) {
        if (node instanceof Container && !(node instanceof BasicBlock)) {
            node = new BasicBlock(this, (Container) node);
        }
        nodes[node.getIndex()] = node;
        return node;
    }

    final Scope[] scopes(int head) {
        Scope[] pair = (Scope[]) scopes.get(new Integer(head));
        if (pair == null) {
            pair = new Scope[] { new Scope(), new Scope() };
            scopes.put(new Integer(head), pair);
        }
        return pair;
    }

    final int linkCount(Context node) {
        return links[node.getIndex()];
    }

    final void link(Context node) {
        links[node.getIndex()]++;
    }

    final void unlink(Context node) {
        links[node.getIndex()]--;
    }

    private void mark(int index) {
        if (index >= 0 && index < links.length) {
            links[index]++;
        }
    }

    /** Counts the links again and drops nodes nothing leads to. */
    final void relink() {
        boolean dropped = true;
        while (dropped) {
            links = new int[nodes.length];
            links[0] = 1;
            for (int i = 0; i < nodes.length; i++) {
                for (int t = 0; nodes[i] != null && t < nodes[i].countTargets(); t++) {
                    mark(nodes[i].getTarget(t));
                }
            }
            for (Enumeration e = exits.elements(); e.hasMoreElements();) {
                mark(((Integer) e.nextElement()).intValue());
            }
            for (int i = 0; i < handlers.length; i++) {
                mark(handlers[i].start);
                mark(handlers[i].end);
                mark(handlers[i].handler);
            }
            dropped = false;
            for (int i = 0; i < nodes.length; i++) {
                if (nodes[i] != null && links[i] == 0) {
                    nodes[i] = null;
                    dropped = true;
                }
            }
        }
    }

    private static Element pop(Vector stack) {
        Element top = (Element) stack.lastElement();
        stack.removeElementAt(stack.size() - 1);
        return top;
    }

    /**
     * Folds each straight run of instructions into a BasicBlock of statements. Jumps and handler
     * entries stay nodes of their own; a conditional jump becomes an IfGotoStatement.
     */
    final void fold(Frame frame) {
        relink();
        IncrementRewriter increments = new IncrementRewriter();
        Vector stack = new Vector();
        Vector statements = new Vector();
        boolean[] leaders = new boolean[nodes.length];
        TreeNode previous = null;
        for (int pc = 0; pc < nodes.length; pc++) {
            if (nodes[pc] != null) {
                leaders[pc] = links[pc] != 1 || previous == null || previous.countTargets() != 1
                        || previous.getTarget(0) != pc;
                previous = (TreeNode) nodes[pc];
            }
        }
        int start = 0;
        for (int pc = 0; pc < nodes.length; pc++) {
            if (!(nodes[pc] instanceof TreeNode)) {
                continue;
            }
            TreeNode node = (TreeNode) nodes[pc];
            if (leaders[pc] && stack.size() > 0 && links[pc] == 2 && endsRange(pc)) {
                // A try body that returns a value ends with the load of it: the return stays in
                // its run.
                leaders[pc] = false;
            }
            if (leaders[pc]) {
                endRun(stack, statements);
                low = start = pc;
                for (high = pc + 1; high < nodes.length && !leaders[high]; high++) {
                }
            }
            int next = pc + node.getLength();
            Container statement = null;
            if (node instanceof ExceptionStore) {
                ExceptionStore store = (ExceptionStore) node;
                store.variable = frame.store(store.slot, catchType(pc));
                frame.caught.addElement(store.variable);
            }
            if (node instanceof ExceptionStore || node instanceof ExceptionPop) {
                if (nodes[next] instanceof GotoStatement) {
                    // An empty catch body: a block with nothing to print.
                    Statement empty = new CommentStatement(null).withIndex(next);
                    empty.setTarget(0, nodes[next].getTarget(0));
                    store(empty);
                }
                start = next;
                continue;
            }
            if (node instanceof GotoStatement) {
                endRun(stack, statements);
                start = next;
                continue;
            }
            nodes[pc] = null;
            if (node instanceof IncrementNode) {
                ((IncrementNode) node).variable = frame.load(((IncrementNode) node).slot, 'I');
                nodes[pc] = node;
                int limit = high;
                Context last = null;
                for (int i = high - 1; i > pc && last == null; i--) {
                    last = nodes[i];
                }
                // With nothing pending an increment stays a statement, unless it begins a run
                // that is a test (of a loop such as while (--k >= 0)).
                high = stack.size() == 0 && !(leaders[pc] && last instanceof JumpInstruction
                        && last.countTargets() == 2) ? pc + 1 : high;
                Context result = increments.rewrite(node, this);
                high = limit;
                if (result instanceof Element) {
                    if (stack.size() > 0 && ((Element) stack.lastElement()).getIndex() == result.getIndex()) {
                        pop(stack);
                    }
                    stack.addElement(result);
                    continue;
                }
                track(result);
                statement = ((BasicBlock) result).item(0);
            } else if (push(node, stack, frame)) {
                continue;
            }
            int opcode = node instanceof OpcodeNode ? ((OpcodeNode) node).opcode : -1;
            if (opcode == 0x5a) {
                Element value = pop(stack, 1)[0];
                stack.addElement(fieldUpdate(pop(stack, 1)[0], value, pc, leaders));
                continue;
            }
            Element[] kids = pop(stack, statement != null ? 0 : node.countInputs());
            boolean shared = shared(kids, stack);
            Element top = stack.size() > 0 ? (Element) stack.lastElement() : null;
            if (opcode == 0 || statement != null) {
            } else if (node instanceof JumpInstruction) {
                if (shared) {
                    throw new IllegalStateException("shared value");
                }
                Element condition = new Element(node, kids);
                int end = choice(node, condition, stack, leaders, frame);
                if (end < 0) {
                    IfGotoStatement jump = new IfGotoStatement(condition, node.getTarget(0), node.getTarget(1));
                    nodes[start] = jump.withIndex(start);
                } else {
                    leaders[end] = false;
                    for (high = end + 1; high < nodes.length && !leaders[high]; high++) {
                    }
                    pc = end - 1;
                }
            } else if (node instanceof SwitchJump) {
                nodes[start] = new SwitchStatement(kids[0], (SwitchJump) node).withIndex(start);
            } else if (node instanceof InvokeInstruction) {
                statement = new CompoundExpr((InvokeInstruction) node, kids);
            } else if (opcode >= 0x36 && opcode <= 0x3a) {
                OpcodeNode store = (OpcodeNode) node;
                String type = opcode == 0x3a ? kids[0].createNode().type : String.valueOf("IJFD".charAt(opcode - 0x36));
                if (kids[0] instanceof InvokeExpr) {
                    type = ((InvokeInstruction) kids[0].inner).getMethodRef().getParent().getType();
                }
                store.variable = frame.store(store.operand, type);
                Element assignment = new ChainedExpression(store.variable, node, "=", kids[0]);
                if (top == kids[0]) {
                    stack.setElementAt(assignment, stack.size() - 1);
                } else {
                    statement = new ExpressionStatement(assignment);
                }
            } else if (opcode >= 0x4f && opcode <= 0x56 && top == kids[0] && fill(kids, stack)) {
            } else if (opcode == 0xb3 || opcode == 0xb5) {
                Descriptor field = ((OpcodeNode) node).descriptor();
                Object owner = opcode == 0xb5 ? (Object) kids[0] : frame.owner(field);
                FieldRef ref = new FieldRef(field.getSignature(), owner, field.getName());
                if (opcode == 0xb3 && top == kids[0]) {
                    stack.setElementAt(new ChainedExpression(ref, node, "=", kids[0]), stack.size() - 1);
                } else {
                    statement = new FieldAssignment(ref, kids[kids.length - 1]);
                }
            } else if (opcode == 0xc2) {
                // The block that follows is put into it by MonitorRule. javac keeps the monitor in
                // a local for the exits; the statement names the value.
                Element monitor = kids[0];
                if (monitor instanceof ChainedExpression && ((ChainedExpression) monitor).target instanceof ValueType) {
                    monitor = ((ChainedExpression) monitor).operand;
                }
                statement = new SynchronizedStatement(monitor, (Container) new CommentStatement(null).withIndex(pc));
            } else if (opcode == 0xc3) {
                // Where the monitor is released, an empty statement ends the synchronized body for
                // MonitorRule, unless a value read inside it is still to be used.
                statement = stack.size() == 0 ? new CommentStatement(null) : null;
            } else if (opcode == 0xb1) {
                statement = new ReturnStatement();
            } else if (opcode == 0x57 || opcode == 0x58 && "JD".indexOf(kids[0].createNode().type) >= 0) {
                statement = new ExpressionStatement(kids[0]);
            } else if (opcode == 0xbf || opcode >= 0xac && opcode <= 0xb0 || opcode >= 0x4f && opcode <= 0x56) {
                statement = new ExpressionStatement(new Element(node, kids));
            } else {
                throw new IllegalStateException("opcode " + opcode);
            }
            if (statement != null) {
                if (shared) {
                    throw new IllegalStateException("shared value");
                }
                statement.withIndex(start);
                statement.setTarget(0, node.countTargets() == 0 ? -1 : next);
                statements.addElement(statement);
                start = next;
            }
        }
        endRun(stack, statements);
        for (int pc = 0; pc < nodes.length; pc++) {
            if (nodes[pc] instanceof Element) {
                nodes[pc] = null;
            }
        }
        low = 0;
        high = nodes.length;
        relink();
    }

    private Element[] pop(Vector stack, int count) {
        Element[] kids = new Element[count];
        for (int i = count - 1; i >= 0; i--) {
            kids[i] = pop(stack);
            track(kids[i]);
        }
        return kids;
    }

    /**
     * Whether an operand other than a variable or a constant is still on the stack, duplicated,
     * so that using it twice would repeat its work.
     */
    private static boolean shared(Element[] kids, Vector stack) {
        for (int i = 0; i < kids.length; i++) {
            Context inner = kids[i].inner;
            if (stack.contains(kids[i])
                    && !(inner instanceof VariableRef || inner instanceof Literal || inner instanceof PushInstruction)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the value of "array[n] = value" to the initializer of the new array on top of the
     * stack, when n is the next index; false when the array is no such one.
     */
    private static boolean fill(Element[] kids, Vector stack) {
        Element array = kids[0];
        Element[] values;
        if (array.inner instanceof OpcodeNode && (((OpcodeNode) array.inner).opcode == 0xbc
                || ((OpcodeNode) array.inner).opcode == 0xbd)) {
            values = new Element[0];
        } else if (array.inner instanceof UnaryExpression && array.children[0] instanceof ArrayInitializer) {
            values = array.children[0].elements;
        } else {
            return false;
        }
        if (!(kids[1].inner instanceof Literal) || !((Literal) kids[1].inner).text.equals(String.valueOf(values.length))) {
            return false;
        }
        String type = array.createNode().type;
        Element[] more = new Element[values.length + 1];
        System.arraycopy(values, 0, more, 0, values.length);
        more[values.length] = kids[2].cast(OpcodeNode.elementType(type));
        Operator prefix = new UnaryExpression(0, 24, type, "new " + SourceFormat.typeString(type) + " ");
        Element filled = new Element(prefix.at(array.getIndex()), new Element[] { new ArrayInitializer(more) });
        stack.setElementAt(filled, stack.size() - 1);
        return true;
    }

    /**
     * Folds dup_x1 and the store into a field of object that follows it into one value: an
     * assignment, obj.f++ (the old value) or ++obj.f and obj.f += n (the new one).
     */
    private Element fieldUpdate(Element object, Element value, int pc, boolean[] leaders) {
        TreeNode[] next = new TreeNode[3];
        for (int i = 0, at = pc + 1; i < 3 && at < nodes.length && !leaders[at]; at++) {
            if (nodes[at] != null) {
                next[i++] = (TreeNode) nodes[at];
            }
        }
        int steps = next[0] instanceof OpcodeNode && ((OpcodeNode) next[0]).opcode == 0xb5 ? 1 : 3;
        if (!(next[steps - 1] instanceof OpcodeNode) || ((OpcodeNode) next[steps - 1]).opcode != 0xb5 || steps == 3
                && !(next[0] instanceof Literal && ((Literal) next[0]).text.equals("1") && next[1] instanceof BinaryOperator)) {
            throw new IllegalStateException("dup_x1");
        }
        OpcodeNode put = (OpcodeNode) next[steps - 1];
        for (int i = 0; i < steps; i++) {
            nodes[next[i].getStart()] = null;
        }
        Descriptor field = put.descriptor();
        FieldRef ref = new FieldRef(field.getSignature(), object, field.getName());
        ValueType variable = new ValueType(field.getSignature(), ref);
        Element sum = steps == 3 ? null : value;
        Element read = steps == 3 ? value : sum.inner instanceof BinaryOperator ? sum.children[0] : null;
        if (read == null || !(read.inner instanceof OpcodeNode) || ((OpcodeNode) read.inner).opcode != 0xb4
                || read.children[0] != object || ((OpcodeNode) read.inner).operand != put.operand) {
            return new ChainedExpression(ref, put, "=", value);
        }
        int add = ((Operator) (steps == 3 ? next[1] : sum.inner)).opCode;
        if (add != 0x60 && add != 0x64) {
            throw new IllegalStateException("dup_x1");
        }
        if (steps == 3) {
            return new ArchiveFolder(variable, put, add == 0x60 ? "++" : "--");
        }
        if (sum.children[1].inner instanceof Literal && ((Literal) sum.children[1].inner).text.equals("1")) {
            return new NewObjectExpression(variable, put, add == 0x60 ? "++" : "--");
        }
        return new ChainedExpression(variable, put, add == 0x60 ? "+=" : "-=", sum.children[1]);
    }

    /** Folds a node that leaves a value onto the stack; false for any other node. */
    private boolean push(TreeNode node, Vector stack, Frame frame) {
        int opcode = node instanceof OpcodeNode ? ((OpcodeNode) node).opcode : -1;
        if (opcode == 0x59 || opcode == 0x5c) {
            Element top = (Element) stack.lastElement();
            if (opcode == 0x5c && "JD".indexOf(top.createNode().type) < 0) {
                throw new IllegalStateException("dup2");
            }
            stack.addElement(top);
            return true;
        }
        int size = stack.size() - node.countInputs();
        if (node instanceof InvokeInstruction && ((InvokeInstruction) node).isConstructor() && size > 0
                && stack.elementAt(size - 1) == stack.elementAt(size)
                && ((Element) stack.elementAt(size)).inner instanceof OpcodeNode) {
            Element[] kids = pop(stack, node.countInputs());
            Element[] args = new Element[kids.length - 1];
            System.arraycopy(kids, 1, args, 0, args.length);
            if (shared(args, stack)) {
                throw new IllegalStateException("shared value");
            }
            Element created = new InvokeExpr(pop(stack), args, (InvokeInstruction) node);
            stack.addElement(created);
            nodes[created.getIndex()] = created;
            return true;
        }
        if (node.countOutputs() == 0) {
            return false;
        }
        if (node instanceof VariableRef) {
            ((VariableRef) node).variable = frame.load(((VariableRef) node).slot, ((VariableRef) node).category);
        }
        Element[] kids = pop(stack, node.countInputs());
        if (shared(kids, stack)) {
            throw new IllegalStateException("shared value");
        }
        Element value = new Element(node, kids);
        stack.addElement(value);
        nodes[node.getStart()] = value;
        return true;
    }

    /** Whether the instructions in [from, to) form one straight run that leaves one value. */
    private boolean leavesValue(int from, int to, boolean[] leaders) {
        int depth = 0;
        for (int pc = from; pc < to; pc++) {
            if (nodes[pc] == null) {
                continue;
            }
            if (!(nodes[pc] instanceof TreeNode) || pc > from && leaders[pc]) {
                return false;
            }
            TreeNode node = (TreeNode) nodes[pc];
            if (node.countOutputs() == 0 && !(node instanceof InvokeInstruction && ((InvokeInstruction) node).isConstructor())
                    || node instanceof JumpInstruction || node instanceof IncrementNode) {
                return false;
            }
            depth += node.countOutputs() - node.countInputs();
            if (depth < 1) {
                return false;
            }
        }
        return depth == 1;
    }

    private Element arm(int from, int to, Frame frame) {
        Vector stack = new Vector();
        for (int pc = from; pc < to; pc++) {
            if (nodes[pc] != null) {
                TreeNode node = (TreeNode) nodes[pc];
                nodes[pc] = null;
                push(node, stack, frame);
            }
        }
        Element value = pop(stack);
        track(value);
        return value;
    }

    /**
     * Folds "if (c) goto B; A; goto E; B: B'; E:", where A and B' each leave one value, into the
     * value c ? B' : A. Returns E, or -1 when the jump is no such choice.
     */
    private int choice(TreeNode jump, Element condition, Vector stack, boolean[] leaders, Frame frame) {
        int first = jump.getTarget(0);
        int second = jump.getTarget(1);
        int last = second - 1;
        while (last > first && nodes[last] == null) {
            last--;
        }
        if (second <= first || !(nodes[last] instanceof GotoStatement) || links[first] != 1 || links[second] != 1) {
            return -1;
        }
        int end = nodes[last].getTarget(0);
        if (end <= second || end >= nodes.length || links[end] != 2 || !leavesValue(first, last, leaders)
                || !leavesValue(second, end, leaders)) {
            return -1;
        }
        Element thenValue = arm(first, last, frame);
        nodes[last] = null;
        Element choice = new ConditionalExpr(condition, arm(second, end, frame), thenValue);
        choice.withIndex(jump.getStart());
        stack.addElement(choice);
        return end;
    }

    private void endRun(Vector stack, Vector statements) {
        if (stack.size() > 0) {
            throw new IllegalStateException("value left on the stack");
        }
        if (statements.size() > 0) {
            BasicBlock block = new BasicBlock(this, (Container) statements.elementAt(0));
            for (int i = 1; i < statements.size(); i++) {
                block.add((Container) statements.elementAt(i));
            }
            store(block);
            statements.removeAllElements();
        }
    }

    private boolean endsRange(int pc) {
        for (int i = 0; i < handlers.length; i++) {
            if (handlers[i].end == pc) {
                return true;
            }
        }
        return false;
    }

    private String catchType(int handler) {
        for (int i = 0; i < handlers.length; i++) {
            if (handlers[i].handler == handler) {
                return handlers[i].getType();
            }
        }
        return "Ljava/lang/Throwable;";
    }

    /** Applies the rules until none fires, a later rule only where no earlier one can. */
    final void reduce(RewriteRule[] rules) {
        int budget = nodes.length * 4;
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int r = 0; r < rules.length && !changed; r++) {
                for (int i = 0; i < nodes.length; i++) {
                    if (nodes[i] != null && rules[r].rewrite(nodes[i], this) != null) {
                        if (--budget < 0) {
                            throw new IllegalStateException("rules do not settle");
                        }
                        relink();
                        changed = true;
                    }
                }
            }
        }
    }
}
