package app.archive;

/**
 * Represents a fixed node.
 * 
 */
public final class FixedNode extends BaseNode {

	FixedNode(int start, int length, int code) {
		// The length argument is ignored; a fixed node always covers exactly one position.
		super(start, 1, code);
		kind = 2;
	}

}
