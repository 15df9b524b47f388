/*
 * TypeDesc that holds a start and an end position, and reports null for both its name and its type
 * name.
 */
package app.archive;

public final class PositionNode extends TypeDesc
// =====================================
{
    int startPos, endPos;

    PositionNode(int k, int startPos, int endPos)
    // ------------------------------------------------------
    {
        this.startPos = startPos;
        this.endPos = endPos;
    }


    public final String getName()
    // ---------------------------
    {
        return null;
    }


    public final String getTypeName()
    // -------------------------------
    {
        return null;
    }

}
