package app.archive;

/**
 * A chained expression with no inputs. Its node is a FolderValue built on the target's base with
 * kind 26.
 */
public final class ArchiveFolder extends ChainedExpression
// ========================================================
{
    ArchiveFolder(ValueType folder, Context ctx, String name)
    // -----------------------------------------------
    {
        super(folder, ctx, name, null);
    }

    public final ValueType createNode()
    // --------------------------------
    {
        return new FolderValue(((ValueType) target).base, target, name, 26);
    }

    public final int countInputs()
    // ---------------------------
    {
        return 0;
    }
}
