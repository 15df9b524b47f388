package app.archive;

/**
 * A chained expression with no inputs. Its node is a FolderValue built on the target's base with
 * kind 26.
 */
public final class ArchiveFolder extends ChainedExpression
// ========================================================
{
    ArchiveFolder(ValueType target, Context instruction, String operator)
    // -----------------------------------------------
    {
        super(target, instruction, operator, null);
    }

    public final ValueType createNode()
    // --------------------------------
    {
        return new FolderValue(((ValueType) target).base, target, operator, 26);
    }

    public final int countInputs()
    // ---------------------------
    {
        return 0;
    }
}
