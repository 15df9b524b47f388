/*
 * Represents a conditional (?:) expression: the test is kept apart from its two branches, and
 * toTree joins the three into one ternary node. When the expression is forced to boolean, a branch
 * pair of true and false folds back into the test itself.
 */
package app.archive;

public final class ConditionalExpr extends Element
{
    private Element condition;

    ConditionalExpr(Element cond, Element elseExpr, Element thenExpr)
    {
        // The test is stored negated and the branches swapped, so children[0] is the then-branch
        // even though the constructor receives the else-branch first.
        condition = cond.negate();
        super.children = new Element[] { thenExpr, elseExpr };
    }

    public final int maxDepth()
    {
        // The depth is the larger of the two branch depths; the condition is not counted.
        if(super.children[0].maxDepth() > super.children[1].maxDepth())
            return super.children[0].maxDepth();
        else
            return super.children[1].maxDepth();
    }

    public final ValueList simplify(ValueList valueList)
    {
        return valueList.push(toTree());
    }

    public final FileNode toTree()
    {
        FileNode condNode = condition.toTree();
        FileNode thenNode = super.children[0].toTree();
        FileNode elseNode = super.children[1].toTree();
        // The node takes the then-branch's type, the separators "?" and ":" and priority 12.
        return new TernaryNode(thenNode.type, condNode, thenNode, elseNode, "?", ":", 12);
    }

    final boolean contains(FileNode node)
    {
        if(super.contains(node))
            return true;
        else
            return condition.contains(node);
    }

    public final void coerceBool()
    {
        condition = condition.substitute("Z");
        condition.resolve();
        super.coerceBool();
    }

    final Element substitute(String type) {
        super.children[0] = super.children[0].substitute(type);
        super.children[1] = super.children[1].substitute(type);
        if(type.equals("Z"))
        {
            // cond ? true : false is just cond, cond ? false : true its negation
            String thenResult = super.children[0].toString();
            String elseResult = super.children[1].toString();
            if(thenResult.equals("true") && elseResult.equals("false"))
                return condition;
            if(thenResult.equals("false") && elseResult.equals("true"))
                return condition.negate();
        }
        return this;
    }
}
