/*
 * A method call in expression form: each argument element becomes a tree node and the invoker is
 * reduced to its text, giving a call node typed A.
 */
package app.archive;

public final class InvokeExpr extends Element
{
    private Element invoker;

    InvokeExpr(Element invoker, Element[] args, InvokeInstruction instruction)
    {
        super(instruction, args);
        // Both the invoker operand and the instruction are linked to this element before the
        // invoker is kept for toTree.
        linkOperand(invoker);
        linkInstruction(instruction);
        this.invoker = invoker;
    }

    public final ValueList simplify(ValueList valuelist)
    {
        return valuelist.push(toTree());
    }

    public final FileNode toTree()
    {
        String invokerStr = invoker.toString();
        FileNode[] args = new FileNode[super.children.length];
        for(int j = 0; j < super.children.length; j++) {
            args[j] = super.children[j].toTree();
        }

        return new CallNode("A", invokerStr, args);
    }

    public final int getPriority()
    {
        return 0;
    }
}
