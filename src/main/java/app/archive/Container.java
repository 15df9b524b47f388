/*
 * Base for structured statements that consume and produce no stack values, so simplify passes the
 * stack through untouched. print always goes through writeTo, which defaults to Statement's
 * printing and can be overridden.
 */
package app.archive;

/**
 * A structured fragment that takes and leaves no stack values.
 */
public abstract class Container extends Statement {

    public int countInputs() {
        return 0;
    }

    public int countOutputs() {
        return 0;
    }

    public ValueList simplify(ValueList stack) {
        return stack;
    }

    final void setHead(Context first) {
        copyFrom(first);
    }

    final void setTail(Context last) {
        initFrom(last);
    }

    final void setException(Context entry) {
        copyFrom(entry);
    }

    public void print(CodeWriter writer, int depth) {
        writeTo(writer, depth);
    }

    public void writeTo(CodeWriter writer, int depth) {
        super.print(writer, depth);
    }
}
