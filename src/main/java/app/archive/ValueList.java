/*
 * Linked stack of FileNode values. push returns a new head whose parent is the current one,
 * returning this unchanged for null, and the no-argument constructor makes the empty bottom node.
 * valueAt and nodeAt walk n parents, so n must not exceed the depth.
 */
package app.archive;

public final class ValueList {
	protected ValueList parent;
	protected FileNode value;

	ValueList() {
		parent = null;
		value = null;
	}

	private ValueList(ValueList parent, FileNode value) {
		this.parent = parent;
		this.value = value;
	}

	final FileNode valueAt(int n) {
		ValueList node = this;
		while (n != 0) {
			node = node.parent;
			n--;
		}
		return node.value;
	}

	final ValueList push(FileNode value) {
		if (value == null) return this;
		return new ValueList(this, value);
	}

	final ValueList nodeAt(int n) {
		ValueList node = this;
		while (n != 0) {
			node = node.parent;
			n--;
		}
		return node;
	}

	/**
	 * Returns "" for the bottom node, "..." once depth reaches 0, and otherwise the parent's text,
	 * then ", ", then this value. With a, b, c, d pushed in order, describe(3) on d gives "..., b,
	 * c, d"; with only a, it gives "a".
	 */
	private String describe(int depth) {
		String s = "";
		if (value != null) {
			if (depth == 0) {
				s = "...";
			} else {
				String parentDesc = parent.describe(depth - 1);
				if (parentDesc.length() > 0) {
					s = parentDesc + ", " + value;
				} else {
					s = value.toString();
				}
			}
		}
		return s;
	}

	public final String toString() {
		return describe(3);
	}
}
