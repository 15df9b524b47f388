/*
 * Loop statement printed in Java while form. LoopBase holds the condition, the body and the
 * continue and break targets. writeTo writes the prefix, then the header line, then the body one
 * level deeper after opening a block; a missing body is printed as a placeholder empty statement.
 */
package app.archive;

public final class WhileStatement extends LoopBase
// ===============================================
{
    WhileStatement(Element condition, Container body, Scope continueTarget, Scope breakTarget)
    // -----------------------------------------------------
    {
        super(condition, body, continueTarget, breakTarget);
    }

    public final void writeTo(CodeWriter out, int indent)
    // --------------------------------------------
    {
        writePrefix(out, indent);
        out.writeLine(new StringBuffer().append(Statement.indent(indent)).append(
                "while (").append(condition).append(")").toString());
        if (body != null)
        {
            out.openBlock();
            body.printBlock(out, indent + 1, false);
        }
        else
            out.write(" /* null body */ ;");
    }
}
