/*
 * Single shared TypeDesc whose name and type name are both null. cinitclone creates it from the
 * static initializer, and clears sets it to null.
 */
package app.archive;

public final class NullLiteral extends TypeDesc
// ============================================
{
    public static NullLiteral INSTANCE;

    static
    {
        Static.regClass(14);
        cinitclone();
    }

    public final String getName()
    // ---------------------------
    {
        return null;
    }

    public final String getTypeName()
    // ---------------------------------
    {
        return null;
    }

	public static void cinitclone() {
		INSTANCE = new NullLiteral();
	}
	
	public static void clears() {
		INSTANCE = null;
	}

}
