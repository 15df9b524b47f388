package app.archive;

/**
 * A rule that folds nodes of a CodeGraph into one. count says how often it fired.
 */
public abstract class RewriteRule {
    int count;

    abstract Context rewrite(Context node, CodeGraph output);
}
