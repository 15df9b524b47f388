package app.archive;

/**
 * A chained expression with no inputs. Its node is a FolderValue built on the target's type with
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
        return new FolderValue(target.type, target, operator, 26);
    }

    public final int countInputs()
    // ---------------------------
    {
        return 0;
    }
}
