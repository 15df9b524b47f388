/*
 * Target 0 lives in TreeNode and target 1 in this class. resolve turns the operands that a
 * conditional jump pops into a boolean BinaryNode for the taken branch, while a goto leaves the
 * stack unchanged.
 */
package app.archive;

/**
 * A jump. Conditional ones have two targets: 0 the next instruction, 1 the jump target taken when
 * the condition holds. opcode 0 is a plain goto.
 */
public class JumpInstruction extends TreeNode {
    int target;
    private int opcode;

    JumpInstruction(int pos, int length, int where) {
        this(pos, length, where, 0);
    }

    JumpInstruction(int pos, int length, int where, int opcode) {
        super(pos, length);
        target = where;
        this.opcode = opcode;
    }

    public int countTargets() {
        return opcode == 0 ? 1 : 2;
    }

    public int getTarget(int i) {
        return i == 0 ? super.getTarget(0) : target;
    }

    public void setTarget(int i, int where) {
        if (i == 0) {
            super.setTarget(0, where);
        } else {
            target = where;
        }
    }

    public int countInputs() {
        // if_icmp* and if_acmp* (0x9f to 0xa6) pop two values; the other conditionals pop one.
        return opcode == 0 ? 0 : (opcode >= 0x9f && opcode <= 0xa6) ? 2 : 1;
    }

    /**
     * Pushes the condition under which the jump is taken.
     */
    public ValueList resolve(ValueList stack) {
        if (opcode == 0) {
            return stack;
        }
        // ifnull and ifnonnull use COMPARE indices 0 and 1. Others wrap every 6, so ifeq (0x99),
        // if_icmpeq (0x9f) and if_acmpeq (0xa5) all use index 0.
        String op = OpcodeNode.COMPARE[opcode >= 0xc6 ? opcode - 0xc6 : (opcode - 0x99) % 6];
        // With two inputs, left is the deeper operand (index 1) and right the top (index 0).
        FileNode left = stack.valueAt(countInputs() - 1);
        FileNode right;
        if (countInputs() == 2) {
            right = stack.valueAt(0);
        } else if (opcode >= 0xc6) {
            right = new LiteralNode("Ljava/lang/Object;", "null");
        } else if (left instanceof BinaryNode && ((BinaryNode) left).operator.equals("cmp")) {
            right = ((BinaryNode) left).right;
            left = ((BinaryNode) left).left;
        } else if (left.type.equals("Z") && opcode <= 0x9a) {
            return stack.parent.push(opcode == 0x9a ? left : FileNode.negate(left));
        } else {
            right = new LiteralNode("I", "0");
        }
        // nodeAt drops the inputs before the comparison is pushed at precedence 19.
        return stack.nodeAt(countInputs()).push(new BinaryNode("Z", left, right, op, 19));
    }

    void dumpBody(CodeWriter out) {
        out.writeLine("if " + target);
    }
}
