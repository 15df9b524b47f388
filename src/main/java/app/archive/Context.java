package app.archive;

/**
 * A node of the code graph: an instruction or a structured fragment, keyed by its index.
 */
public interface Context {
    int getDepth();

    int getIndex();

    int getStart();

    void enter();

    void exit();

    int countTargets();

    int getTarget(int index);

    void setTarget(int index, int target);

    int maxDepth();

    void setScope(ScopeFrame scope);

    void printBlock(CodeWriter writer, int depth, boolean omitBrace);

    int countInputs();

    int countOutputs();

    ValueList simplify(ValueList stack);

    void setContext(ConstantPool constantPool, Frame frame);
}
