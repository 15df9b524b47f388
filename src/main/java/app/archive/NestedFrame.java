package app.archive;

/**
 * A frame shared by the branches of one statement.
 */
public final class NestedFrame extends ScopeFrame {
    NestedFrame(ScopeFrame parent, int start, int end) {
        super(parent, start, end);
    }
}
