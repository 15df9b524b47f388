package app.archive;

/**
 * Gives a switch its case groups: the targets of the jump in the order of their code, each body
 * ending in a return or throw, in the next group (fall-through) or at the one place after the
 * switch (break). Keys that lead straight to that place make the last group, an empty one; a
 * default that does is no group.
 */
public final class SwitchRule extends RewriteRule {
    final Context rewrite(Context node, CodeGraph output) {
        if (!(node instanceof SwitchStatement) || ((SwitchStatement) node).cases != null) {
            return null;
        }
        SwitchStatement s = (SwitchStatement) node;
        int[] starts = new int[s.targets.length];
        int n = 0;
        for (int i = 0; i < s.targets.length; i++) {
            int j = n;
            while (j > 0 && starts[j - 1] > s.targets[i]) {
                j--;
            }
            if (j == 0 || starts[j - 1] != s.targets[i]) {
                System.arraycopy(starts, j, starts, j + 1, n++ - j);
                starts[j] = s.targets[i];
            }
        }
        int end = -1;
        for (int i = 0; i < n; i++) {
            Context body = output.contextAt(starts[i]);
            int exit = exit(body);
            if (i + 1 == n && end < 0 && (!(body instanceof BasicBlock) || body.countTargets() > 1)) {
                // Where every group ends or falls: the last place is the one after, when it
                // can be no group.
                end = starts[i];
            } else if (exit >= 0 && (i + 1 == n ? end < 0 : exit != starts[i + 1])) {
                if (end >= 0 && exit != end) {
                    return null;
                }
                end = exit;
            }
        }
        int bodies = end == starts[n - 1] ? n - 1 : n;
        if (end >= 0 && bodies > 0 && end < starts[bodies - 1]) {
            return null;
        }
        int arms = end == s.targets[0] ? 0 : labels(s, end).length;
        SwitchCase[] cases = new SwitchCase[arms > 0 ? bodies + 1 : bodies];
        Context[] blocks = new Context[bodies];
        for (int i = 0; i < bodies; i++) {
            blocks[i] = output.contextAt(starts[i]);
            int exit = exit(blocks[i]);
            arms = i > 0 && exit(blocks[i - 1]) == starts[i] ? 1 : 0;
            for (int j = 0; j < s.targets.length; j++) {
                arms += s.targets[j] == starts[i] ? 1 : 0;
            }
            if (!(blocks[i] instanceof BasicBlock) || blocks[i].countTargets() > 1 || output.linkCount(blocks[i]) != arms
                    || exit >= 0 && exit != end && (i + 1 == n || exit != starts[i + 1])) {
                return null;
            }
            cases[i] = new SwitchCase(exit < 0 ? "" : exit != end ? "F" : i + 1 < cases.length ? "B" : "",
                    (Container) blocks[i]);
            cases[i].labels = s.targets[0] == starts[i] ? null : labels(s, starts[i]);
        }
        if (cases.length > bodies) {
            cases[bodies] = new SwitchCase("", null);
            cases[bodies].labels = labels(s, end);
        }
        for (int i = 0; i < bodies; i++) {
            output.track(blocks[i]);
        }
        s.cases = cases;
        s.setTarget(0, end);
        count++;
        return output.store(s);
    }

    private static int exit(Context body) {
        return body != null && body.countTargets() == 1 ? body.getTarget(0) : -1;
    }

    /**
     * The keys that lead to the given place, in the order of the jump; none where the default
     * leads, since they go there without a label.
     */
    private static int[] labels(SwitchStatement s, int start) {
        int count = 0;
        for (int j = 1; j < s.targets.length; j++) {
            count += s.targets[j] == start && start != s.targets[0] ? 1 : 0;
        }
        int[] labels = new int[count];
        for (int j = 1, k = 0; k < count; j++) {
            if (s.targets[j] == start) {
                labels[k++] = s.keys[j - 1];
            }
        }
        return labels;
    }
}
