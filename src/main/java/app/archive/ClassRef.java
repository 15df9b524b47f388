/*
 * Describes a class entry of a class file's constant pool: it keeps an index into the owner's
 * constant table and formats the name stored there.
 */
package app.archive;

public final class ClassRef extends TypeDesc
{    
    private int index;

    ClassRef(int tag, int index, ClassFile owner)
    {
        this.index = index;
        this.owner = owner;
    }

    public final String getName()
    {
        return ClassFile.formatClassName(owner.constants[index].getName());
    }

    public final String getTypeName()
    {
        return "class";
    }

    public final String toString()
    {
        return "class " + owner.constants[index].getName();
    }
}
