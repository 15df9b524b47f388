/*
 * An unconditional jump instruction with one target: getTarget and setTarget ignore their index
 * argument, resolving leaves the value stack unchanged, and it prints as goto followed by the
 * target.
 */
package app.archive;

public final class GotoStatement extends JumpInstruction
{
    GotoStatement(int pos, int length, int where)
    {
        super(pos, length, where);
    }

    public final int getTarget(int i)
    {
        return target;
    }

    public final void setTarget(int i, int where)
    {
        target = where;
    }

    public final ValueList resolve(ValueList valuelist)
    {
        return valuelist;
    }

    final void dumpBody(CodeWriter codewriter)
    {
        codewriter.write("goto " + target);
    }
}
