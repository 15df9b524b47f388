package app.archive;

/**
 * The break or continue target of a loop: its label and whether a jump names it.
 */
public final class Scope {
    String label;
    boolean used;

    public String toString() {
        return label;
    }
}
