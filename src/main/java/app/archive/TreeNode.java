package app.archive;

/**
 * Represents a tree node.
 */
public abstract class TreeNode implements Context {

	public void setContext(ConstantPool constantPool, Frame frame) {
	}

	/** Start offset */
	protected int start;

	/** Length */
	protected int length;

	/** Limit */
	private int limit;

	/** Depth counter */
	private int depth;

	/** Owner, set once by expand */
	protected ValueList owner;

	/**
	 * limit starts one past the last covered position: start 10, length 4 gives end 13 and limit
	 * 14.
	 */
	TreeNode(int start, int length) {
		this.start = start;
		this.length = length;
		limit = start + length;
		depth = 0;
	}

	public int getLength() {
		return length;
	}

	/**
	 * Returns the start of this node.
	 * 
	 * @return an int value.
	 */
	public final int getStart() {
		return start;
	}

	/**
	 * Returns the end of this node (start + length - 1).
	 * 
	 * @return the end position.
	 */
	public final int getEnd() {
		return start + length - 1;
	}

	public final int maxDepth() {
		return getEnd();
	}

	public final int getIndex() {
		return start;
	}

	public final void setScope(ScopeFrame scope) {
	}

	/**
	 * Increases the depth counter.
	 */
	public final void enter() {
		// Neither enter nor exit checks bounds; an unmatched exit makes depth negative.
		depth++;
	}

	/**
	 * Decreases the depth counter.
	 */
	public final void exit() {
		depth--;
	}

	/**
	 * Returns the depth counter.
	 * 
	 * @return depth.
	 */
	public final int getDepth() {
		return depth;
	}

	/**
	 * Returns the number of children of this node.
	 * 
	 * @return an int.
	 */
	public int countTargets() {
		return 1;
	}

	/**
	 * Returns the limit for the given index.
	 * 
	 * @param n
	 *            the index.
	 * @return an int.
	 */
	public int getTarget(int n) {
		// Every index shares one limit, so n is ignored here and in setTarget.
		return limit;
	}

	/**
	 * Sets the limit for the given index.
	 * 
	 * @param n
	 *            the index.
	 * @param limit
	 *            the new limit.
	 */
	public void setTarget(int n, int limit) {
		this.limit = limit;
	}

	public int getPriority() {
		return 0;
	}

	public int getExtra() {
		return 0;
	}

	public int countInputs() {
		return getPriority();
	}

	public int countOutputs() {
		return getExtra();
	}

	/**
	 * Sets the owner once and expands every child with the resolved
	 * evaluator.
	 * 
	 * @param owner
	 *            the owner of this node.
	 * @param walker
	 *            looks up the children.
	 */
	public void expand(ValueList owner, Walker walker) {
		// The owner is taken only on the first call; later calls return without touching the
		// children again.
		if (this.owner == null) {
			this.owner = owner;

			// Children are expanded with the resolved evaluator, not with the owner passed in.
			ValueList after = simplify(owner);
			for (int i = 0; i < countTargets(); i++) {
				TreeNode next = walker.visit(getTarget(i));
				next.expand(after, walker);
			}
		}
	}

	public final void reset() {
	}

	public ValueList resolve(ValueList owner) {
		return owner;
	}

	public ValueList simplify(ValueList stack) {
		return resolve(stack);
	}

	/**
	 * Dumps this node, indented by tab (for debugging purpose).
	 */
	public final void printBlock(CodeWriter out, int tab, boolean omitBrace) {
		if (Options.forced) {
			// With tab below 2 the debug header gets no indent.
			for (int i = 0; i < tab - 2; i++) {
				out.write("    ");
			}
			out.println(new StringBuffer().append(start).append("-").append(getEnd()).append(":").append(depth)
					.append(">").toString());
		}
		for (int i = 0; i < tab; i++) {
			out.write("    ");
		}
		dumpBody(out);
	}

	/**
	 * Writes the body of this node (for debugging purpose).
	 */
	abstract void dumpBody(CodeWriter out);

}
