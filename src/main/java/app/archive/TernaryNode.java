/*
 * Prints condition, question, then-branch, colon and else-branch. The first two parts are wrapped
 * at one tighter than its own precedence and the else-branch at its own, so a ternary nested on
 * the right needs no parentheses.
 */
package app.archive;

public final class TernaryNode extends FileNode {
    private FileNode condition;
    private FileNode thenNode;
    private FileNode elseNode;
    private String question;
    private String colon;

    TernaryNode(String type, FileNode condition, FileNode thenNode, FileNode elseNode, String question,
            String colon, int precedence) {
        super(type, precedence);
        this.condition = condition;
        this.thenNode = thenNode;
        this.elseNode = elseNode;
        this.question = question;
        this.colon = colon;
    }

    public String toString() {
        return wrap(condition, precedence + 1) + " " + question + " " + wrap(thenNode, precedence + 1) + " "
                + colon + " " + wrap(elseNode, precedence);
    }
}
