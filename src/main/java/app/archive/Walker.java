/*
 * Lets a caller map an index to a TreeNode through visit.
 */
package app.archive;

public interface Walker {
    TreeNode visit(int index);
}
