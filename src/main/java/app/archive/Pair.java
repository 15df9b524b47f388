/*
 * Holds an enabled flag, an index and two Sequence objects made once in the constructor; the
 * getters return those same objects, so callers change them in place.
 */
package app.archive;

public final class Pair {
	private boolean	enabled;
	private Sequence	first, second;
	private int		index;

	public Pair() {
		first = new Sequence();
		second = new Sequence();
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean val) {
		this.enabled = val;
	}

	public final Sequence getFirst() {
		return first;
	}

	public final Sequence getSecond() {
		return second;
	}

	public final int getIndex() {
		return index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}
}
