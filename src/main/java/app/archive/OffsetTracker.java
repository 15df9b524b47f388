package app.archive;

/** Remembers the raw offset at which the last chunk was decoded. */
final class OffsetTracker {
	private int last;

	final void record(int rawOffset) {
		last = rawOffset;
	}

	final int getLast() {
		return last;
	}
}
