/*
 * Replaces the single label of Statement with an array of jump targets, copied from a context in
 * initFrom and read or overwritten by index. It takes no inputs, gives no outputs and leaves the
 * value stack unchanged.
 */
package app.archive;

public class MultiTargetStatement extends Statement {
    protected int[] targets;

    @Override
    final Statement initFrom(Context line) {
        targets = new int[line.countTargets()];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = line.getTarget(i);
        }
        return this;
    }

    @Override
    public final int countTargets() {
        return targets.length;
    }

    @Override
    public final int getTarget(int index) {
        return targets[index];
    }

    @Override
    public final void setTarget(int index, int target) {
        targets[index] = target;
    }

    @Override
    public final ValueList simplify(ValueList stack) {
        return stack;
    }

    @Override
    public final int countInputs() {
        return 0;
    }

    @Override
    public final int countOutputs() {
        return 0;
    }

    MultiTargetStatement() {

    }
}
