package app.archive;

/**
 * The range [start, end] in which local variables are declared.
 */
public class ScopeFrame {
    ScopeFrame parent;
    int start;
    int end;

    ScopeFrame(ScopeFrame parent, int start, int end) {
        this.parent = parent;
        this.start = start;
        this.end = end;
    }

    public String toString() {
        return "java.lang.Throwable ignored";
    }
}
