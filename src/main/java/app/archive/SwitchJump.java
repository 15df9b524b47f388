package app.archive;

/**
 * tableswitch or lookupswitch in the code graph: pops the key and goes to the target of its case.
 * Target 0 is the default, target i + 1 that of keys[i].
 */
public final class SwitchJump extends TreeNode {
    int[] keys;
    private int[] targets;

    SwitchJump(SwitchInstruction code) {
        super(code.index, code.getLength());
        keys = code.keys;
        targets = new int[keys.length + 1];
        targets[0] = code.defaultTarget;
        System.arraycopy(code.targets, 0, targets, 1, keys.length);
    }

    public int countTargets() {
        return targets.length;
    }

    public int getTarget(int i) {
        return targets[i];
    }

    public void setTarget(int i, int where) {
        targets[i] = where;
    }

    public int countInputs() {
        return 1;
    }

    void dumpBody(CodeWriter out) {
        out.writeLine("switch");
    }
}
