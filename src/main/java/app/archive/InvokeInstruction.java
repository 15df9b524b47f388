/*
 * Turns a method invocation into an expression node, using the descriptor at index in the constant
 * pool, which setContext must supply first. simplify pops the arguments and receiver and pushes a
 * call when the method returns a value, while createCall builds void calls. The isStatic,
 * isConstructor, matchesReceiver and isThisRef hooks return false here and are meant for
 * subclasses to override.
 */
package app.archive;

public class InvokeInstruction extends TreeNode {
    protected int index;
    protected ConstantPool constantPool;
    private Frame frame;

    InvokeInstruction(int address, int length, int index) {
        super(address, length);
        this.index = index;
    }

    @Override
    public final void setContext(ConstantPool cp, Frame frame) {
        this.constantPool = cp;
        this.frame = frame;
    }

    @Override
    public final int countInputs() {
        Descriptor tuple = constantPool.descriptorAt(index);
        String signature = tuple.getSignature();

        int count = 0;
        // Starting past '(', each type up to ')' counts once, and '[' only prefixes an element
        // type. Example: (I[JLjava/lang/String;)V gives 3.
        for (int i = 1; signature.charAt(i) != ')'; i++) {
            char c = signature.charAt(i);
            switch (c) {
                case '[':
                    break;
                case 'L':
                    // After skipping the class name, the switch falls through so that the
                    // reference type counts once.
                    while (signature.charAt(++i) != ';') {
                        // skip to end of reference type
                    }
                default:
                    count++;
                    break;
            }
        }

        // An instance call also takes its receiver.
        if (!this.isStatic()) {
            count++;
        }

        return count;
    }

    @Override
    public final int countOutputs() {
        // V marks a void return in the descriptor.
        return getDescriptorReturn().equals("V") ? 0 : 1;
    }

    private String getDescriptorReturn() {
        String signature = constantPool.descriptorAt(index).getSignature();
        // Everything after ')' is the return type.
        return signature.substring(signature.indexOf(')') + 1);
    }

    @Override
    public final ValueList simplify(ValueList stack) {
        FileNode callExpr = null;

        if (countOutputs() > 0) {
            FileNode[] args = new FileNode[this.isStatic() ? countInputs() : countInputs() - 1];
            for (int i = 0; i < args.length; i++) {
                // Stack position 0 is read into the last argument, so the arguments fill in
                // reverse of their stack positions.
                args[i] = stack.valueAt(args.length - 1 - i);
            }

            Descriptor tuple = constantPool.descriptorAt(index);
            String methodName = tuple.getName();
            MethodCall call = new MethodCall(
                    getDescriptorReturn(), methodName, args);
            if (this.isStatic()) {
                callExpr = new StaticCallExpression(
                        tuple.getParent(), call, constantPool, frame, start);
            } else { // instance method
                // The receiver sits just below the arguments, at position args.length.
                if (this.matchesReceiver(stack.valueAt(args.length))) {
                    callExpr = new SuperCallExpression(call);
                } else {
                    callExpr = new InstanceCallExpression(stack.valueAt(args.length), call, frame, start);
                }
            }
        }

        // The stack from position countInputs() onward is kept, and callExpr, which is null for a
        // void method, is pushed onto it.
        return stack.nodeAt(countInputs()).push(callExpr);
    }

    final FileNode createCall(ValueList stack) {
        if (countOutputs() > 0) {
            // Methods that return a value are handled by simplify, so this returns null for them.
            return null;
        }

        FileNode[] args = new FileNode[this.isStatic() ? countInputs() : countInputs() - 1];
        for (int i = 0; i < args.length; i++) {
            args[i] = stack.valueAt(args.length - 1 - i);
        }

        Descriptor tuple = constantPool.descriptorAt(index);
        String methodName = tuple.getName();
        boolean isSuper = this.matchesReceiver(stack.valueAt(args.length));
        if (this.isConstructor()) {
            if (this.isThisRef(stack.valueAt(args.length))) {
                methodName = "this";
            } else if (isSuper) {
                methodName = "super";
            }
            // A constructor call is named this or super directly, so it is not also wrapped as a
            // super call.
            isSuper = false;
        }

        MethodCall call = new MethodCall(getDescriptorReturn(), methodName, args);
        if (this.isStatic()) {
            return (new StaticCallExpression(tuple.getParent(), call, constantPool, frame, start));
        } // instance method
        else if (isSuper) {
            return (new SuperCallExpression(call));
        } else {
            return (new InstanceCallExpression(stack.valueAt(args.length), call, frame, start));
        }
    }

    boolean isConstructor() {
        return false;
    }

    boolean matchesReceiver(FileNode ref) {
        return false;
    }

    boolean isThisRef(FileNode ref) {
        return false;
    }

    boolean isStatic() {
        return false;
    }

    final Descriptor getMethodRef() {
        return constantPool.descriptorAt(index);
    }

    @Override
    void dumpBody(CodeWriter out) {
        out.writeLine("invoke " + constantPool.descriptorAt(index));
    }
}
