/*
 * Expression built from one method call and the child elements that supply its receiver and
 * arguments. Its head is the first child, or the call when there are none, and its tail is the
 * call. resolve types each argument child from the call's signature. toString replays the children
 * into a value list and renders the call from it.
 */
package app.archive;

public final class CompoundExpr extends Container
// =============================================
{
    private InvokeInstruction call;
    private Element[] children;

    CompoundExpr(InvokeInstruction call, Element[] children)
    // ------------------------------------------------
    {
        setHead(children.length > 0 ? children[0] : call);
        setTail(call);
        this.call = call;
        this.children = children;
    }

    public final int size()
    // --------------------
    {
        return call.getLength();
    }

    public final void resolve()
    // -----------------------
    {
        int offset;
        String signature = call.getMethodRef().getSignature();
        // Instance calls have the receiver as child 0, so child i takes signature argument i minus
        // 1.
        offset = call.isStatic() ? 0 : 1;
        for (int i = offset; i < children.length; i++)
            children[i] = children[i].withArg(extractArgType(signature, i - offset));
        for (int i = 0; i < children.length; i++)
            children[i].resolve();
    }

    public final String toString()
    // ----------------------------
    {
        ValueList stack = new ValueList();
        // Each child updates the running value list, and createCall reads receiver and arguments
        // from it.
        for (int i = 0; i < children.length; i++)
            stack = children[i].apply(stack);
        return call.createCall(stack).toString();
    }

    public final void writeTo(CodeWriter out, int indent)
    // --------------------------------------------
    {
        out.writeLine(new StringBuffer().append(Statement.indent(indent)).append(this)
                .append(";").toString());
    }
}
