package app.archive;

/**
 * The local-variable state handed to Statement.setState.
 */
public final class State {
}
