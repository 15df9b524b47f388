package app.archive;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The context of one method: its class, return type and local variables. Slot 0 of an instance
 * method is this; parameters follow.
 */
public final class Frame {
    String className;
    String returnType;
    ValueType thisNode;
    NameCounter names = new NameCounter();
    /** Parameters first, then the other locals in order of first store. */
    Vector locals = new Vector();
    /** The variables of catch clauses, declared there. */
    Vector caught = new Vector();
    int parameters;
    /** Whether this is the static initializer. */
    boolean initializer;
    private Hashtable variables = new Hashtable();
    private Hashtable current = new Hashtable();

    Frame(String className, boolean isStatic, String descriptor) {
        this.className = className;
        returnType = descriptor.substring(descriptor.indexOf(')') + 1);
        int slot = 0;
        if (!isStatic) {
            thisNode = new ValueType("L" + className.replace('.', '/') + ";", "this");
            current.put(new Integer(slot++), thisNode);
        }
        String type;
        for (int i = 0; !(type = Statement.extractArgType(descriptor, i)).equals(")"); i++) {
            store(slot, type);
            slot += type.equals("J") || type.equals("D") ? 2 : 1;
            parameters++;
        }
    }

    /**
     * The class a static field is named through: none for the class's own fields in its static
     * initializer, where a final one may only be assigned by its simple name.
     */
    final String owner(Descriptor field) {
        String owner = field.getParent().getName();
        return initializer && owner.equals(className) ? null : owner;
    }

    static char category(String type) {
        char c = type.charAt(0);
        return c == 'L' || c == '[' ? 'A' : "ZBCS".indexOf(c) >= 0 ? 'I' : c;
    }

    /** The variable a load of the given category reads. */
    final ValueType load(int slot, char category) {
        ValueType v = (ValueType) current.get(new Integer(slot));
        if (v != null && category(v.type) == category) {
            return v;
        }
        return store(slot, category == 'A' ? "Ljava/lang/Object;" : String.valueOf(category));
    }

    /** The variable a store of a value of the given type writes. */
    final ValueType store(int slot, String type) {
        Integer key = new Integer(slot);
        char c = category(type);
        ValueType v = (ValueType) current.get(key);
        if (v != null && category(v.type) == c && (c != 'A' || v.type.equals(type) || type.equals(NULL_TYPE))) {
            return v;
        }
        String name = slot + (c == 'A' ? type : String.valueOf(c));
        v = (ValueType) variables.get(name);
        if (v == null) {
            type = type.equals(NULL_TYPE) ? "Ljava/lang/Object;" : type;
            v = new ValueType(type, names.name(type));
            variables.put(name, v);
            locals.addElement(v);
        }
        current.put(key, v);
        return v;
    }

    static final String NULL_TYPE = "Lnull;";
}
