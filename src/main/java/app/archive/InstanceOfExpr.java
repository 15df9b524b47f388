/*
 * An instanceof instruction that, once setContext has supplied its constant pool, turns the value
 * on top of the stack into a boolean instanceof node naming the class at classIndex.
 */
package app.archive;

public final class InstanceOfExpr extends TreeNode
{
    private int classIndex;
    private ConstantPool constPool;

    InstanceOfExpr(int pos, int length, int classIndex)
    {
        // The length argument is not passed on; the base always gets 3.
        super(pos, 3);
        this.classIndex = classIndex;
    }

    public final void setContext(ConstantPool constPool, Frame frame)
    {
        this.constPool = constPool;
    }

    public final int getPriority()
    {
        return 1;
    }

    public final int getExtra()
    {
        return 1;
    }

    public final ValueList resolve(ValueList valueList)
    {
        String className = constPool.descriptorAt(classIndex).getName();
        NameNode nameNode = new NameNode("?", className);
        FileNode fileNode = valueList.value;
        // Pops the tested value and pushes the result with type Z and priority 19.
        return valueList.parent.push(new BinaryNode("Z", fileNode, nameNode, "instanceof", 19));
    }

    final void dumpBody(CodeWriter out)
    {
        out.write("instanceof " + constPool.descriptorAt(classIndex));
    }
}
