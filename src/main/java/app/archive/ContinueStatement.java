/*
 * A continue statement: SimpleStatement with a pop count, a target scope and the keyword continue.
 */
package app.archive;

public final class ContinueStatement extends SimpleStatement
// ========================================================
{
    ContinueStatement(int npop, Scope branch)
    // ------------------------------------------------
    {
        super(npop, branch, "continue");
    }
}
