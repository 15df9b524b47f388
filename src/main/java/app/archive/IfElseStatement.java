/*
 * Models an if with any chain of else-if branches and an optional final else. The branches are
 * kept in parallel arrays, where bodies has one more slot than conditions and the last slot holds
 * the else body or null. setScope gives every branch one shared NestedFrame, resolve casts each
 * condition to boolean before resolving it, and print walks the arrays in order.
 */
package app.archive;

public final class IfElseStatement extends Container {
    private Element[] conditions;
    private Container[] bodies;

    IfElseStatement(Element condition, Container body) {
        conditions = new Element[1];
        // Two body slots for one condition: the then body and an empty else.
        bodies = new Container[2];
        conditions[0] = condition;
        bodies[0] = body;
        bodies[1] = null;
    }

    IfElseStatement(Element condition, Container thenBody, Container elseBody) {
        // An else body that is itself an IfElseStatement is flattened into this one's arrays, so
        // printing gives else-if instead of nested ifs.
        if (elseBody != null && elseBody instanceof IfElseStatement) {
            IfElseStatement elseIf = (IfElseStatement) elseBody;
            int size = elseIf.conditions.length;
            conditions = new Element[size + 1];
            // Example: nesting a chain with two conditions and three bodies gives three conditions
            // and four bodies, with slot 0 kept for this if.
            bodies = new Container[size + 2];
            for (int i = 0; i < size; i++) {
                conditions[i + 1] = elseIf.conditions[i];
            }
            for (int i = 0; i <= size; i++) {
                bodies[i + 1] = elseIf.bodies[i];
            }
        } else {
            conditions = new Element[1];
            bodies = new Container[2];
            bodies[1] = elseBody;
        }
        conditions[0] = condition;
        bodies[0] = thenBody;
    }

    @Override
    public final int maxDepth() {
        // The result is the largest maxDepth among the non-null bodies, and never less than this
        // statement's start.
        int max = getStart();
        for (int i = 0; i < bodies.length; i++) {
            if (bodies[i] != null) {
                if (max < bodies[i].maxDepth()) {
                    max = bodies[i].maxDepth();
                }
            }
        }
        return max;
    }

    @Override
    public final void setScope(ScopeFrame scope) {
        ScopeFrame branch = new NestedFrame(scope, getStart(), this.maxDepth());
        for (int i = 0; i < bodies.length; i++) {
            if (bodies[i] != null) {
                bodies[i].setScope(branch);
            }
        }
    }

    @Override
    public final void resolve() {
        for (int i = 0; i < conditions.length; i++) {
            // Z is the JVM descriptor for boolean.
            conditions[i] = conditions[i].cast("Z");
            conditions[i].resolve();
        }
        for (int i = 0; i < bodies.length; i++) {
            if (bodies[i] != null) {
                bodies[i].resolve();
            }
        }
    }

    @Override
    public final int countStatements() {
        int count = 0;
        for (int i = 0; i < bodies.length; i++) {
            if (bodies[i] != null) {
                count += bodies[i].countStatements();
            }
        }
        return count;
    }

    @Override
    final boolean markTarget(Scope label, int row) {
        boolean flag = false;
        for (int i = 0; i < bodies.length; i++) {
            if (bodies[i] != null && bodies[i].markTarget(label, row)) {
                flag = true;
            }
        }
        return flag;
    }

    public final void print(CodeWriter writer, int depth) {
        writer.writeLine(Statement.indent(depth) + "if (" + conditions[0] + ")");
        // Body i belongs to condition i, so the final else sits at index conditions.length.
        bodies[0].printBlock(writer, depth + 1, false);
        for (int i = 1; i < conditions.length; i++) {
            writer.writeLine(Statement.indent(depth) + "else if (" + conditions[i] + ")");
            bodies[i].printBlock(writer, depth + 1, false);
        }
        if (bodies[conditions.length] != null) {
            writer.writeLine(Statement.indent(depth) + "else");
            bodies[conditions.length].printBlock(writer, depth + 1, false);
        }
    }
}
