/*
 * Kind 1 shows bare text when the owner's counts entry for it is exactly 1; otherwise the kind is
 * appended, so "a" with kind 2 gives "a2".
 */
package app.archive;

public final class MenuItem {

    private String text;
    private int kind;
    private NameCounter owner;

    MenuItem(String text, int kind, NameCounter counter) {

        this.text = text;
        this.kind = kind;
        owner = counter;
    }

    public final String toString()
    {
        if (kind == 1) {

            Integer num = (Integer) owner.counts.get(text);

            if ((num == null ? 0 : num.intValue()) == 1)
                return text;
        }

        return (new StringBuffer()).append(text).append(kind).toString();
    }
}
