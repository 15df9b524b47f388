package app.archive;

import java.util.Hashtable;

/**
 * Names variables after their types and counts each name, so that MenuItem can number them.
 */
public final class NameCounter {
    Hashtable counts = new Hashtable();
    /** The name the next resolve hands out instead of a new one. */
    MenuItem next;

    final MenuItem resolve(String type) {
        MenuItem name = next;
        next = null;
        return name != null ? name : name(type);
    }

    final MenuItem name(String type) {
        String base;
        int dims = type.lastIndexOf('[') + 1;
        if (type.charAt(dims) == 'L') {
            base = type.substring(Math.max(type.lastIndexOf('/'), dims) + 1, type.length() - 1);
            base = base.substring(base.lastIndexOf('$') + 1);
            base = Character.toLowerCase(base.charAt(0)) + base.substring(1);
        } else {
            base = String.valueOf(Character.toLowerCase(type.charAt(dims)));
        }
        if (dims > 0) {
            base = base + "s";
        } else if (" boolean byte char short int long float double class string object ".indexOf(" " + base + " ") >= 0) {
            base = base + "Value";
        }
        Integer count = (Integer) counts.get(base);
        int n = count == null ? 1 : count.intValue() + 1;
        counts.put(base, new Integer(n));
        return new MenuItem(base, n, this);
    }
}
