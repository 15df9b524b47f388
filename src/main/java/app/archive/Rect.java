package app.archive;

/**
 * Represents a rectangle.
 * 
 * */
public final class Rect {

	/** Left X. */
	int left;

	/** Top Y. */
	int top;

	/** Right X. */
	int right;

	/** Bottom Y. */
	int bottom;

}
