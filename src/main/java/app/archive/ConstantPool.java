/*
 * Converts constant pool entries into Descriptor objects, building each one the first time
 * descriptorAt asks for it and caching it by index. Numeric and string entries become literal
 * source text, and class entries become a type name with its descriptor. Field and method
 * references resolve their owning class through descriptorAt recursively.
 */
package app.archive;

/**
 * The resolved view of a class file's constant pool, built on demand.
 */
public final class ConstantPool {
    private ClassFile cf;
    /**
     * One slot per pool index, null until first requested.
     */
    private Descriptor[] entries;

    ConstantPool(ClassFile cf) {
        this.cf = cf;
        entries = new Descriptor[cf.tags.length];
    }

    final Descriptor descriptorAt(int i) {
        if (entries[i] == null) {
            entries[i] = build(i);
        }
        return entries[i];
    }

    private Descriptor build(int i) {
        String text = cf.describe(i);
        long bits = cf.numbers[i];
        switch (cf.tags[i]) {
        case 3:
            // Tags follow the class file format: 3 int, 4 float, 5 long, 6 double, 7 class, 8
            // string, and 9 to 11 field and method references.
            return new PoolEntry(null, text, "I", String.valueOf((int) bits));
        case 4:
            float f = Float.intBitsToFloat((int) bits);
            // f != f holds only for NaN, which like the infinities has no literal form. Other
            // floats get an F suffix, so 1.5 gives 1.5F.
            return new PoolEntry(null, text, "F", f != f ? "Float.NaN" : Float.isInfinite(f)
                    ? (f > 0 ? "Float.POSITIVE_INFINITY" : "Float.NEGATIVE_INFINITY") : f + "F");
        case 5:
            return new PoolEntry(null, text, "J", bits + "L");
        case 6:
            double d = Double.longBitsToDouble(bits);
            return new PoolEntry(null, text, "D", d != d ? "Double.NaN" : Double.isInfinite(d)
                    ? (d > 0 ? "Double.POSITIVE_INFINITY" : "Double.NEGATIVE_INFINITY") : String.valueOf(d));
        case 7:
            String name = cf.getClassName(i);
            // Array class names are already descriptors; others are wrapped, so java/lang/String
            // becomes Ljava/lang/String;.
            String type = name.startsWith("[") ? name : "L" + name + ";";
            return new PoolEntry(null, ClassFile.formatClassName(name), type, name.startsWith("[")
                    ? SourceFormat.typeString(name) + ".class" : ClassFile.formatClassName(name) + ".class");
        case 8:
            return new PoolEntry(null, text, "Ljava/lang/String;", quote(cf.getString(cf.refs[i])));
        case 9:
        case 10:
        case 11:
            // refs2 of a member reference gives its name-and-type entry, whose refs and refs2 in
            // turn give the member's name and descriptor.
            int nat = cf.refs2[i];
            return new PoolEntry(descriptorAt(cf.refs[i]), cf.getString(cf.refs[nat]),
                    cf.getString(cf.refs2[nat]), text);
        default:
            return new PoolEntry(null, text, "?", text);
        }
    }

    /** The Java string literal for s. */
    static String quote(String s) {
        StringBuffer text = new StringBuffer("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // The index into the escape list picks the matching letter from a parallel string, so
            // a newline becomes backslash n.
            int e = "\"\\\n\r\t".indexOf(c);
            if (e >= 0) {
                text.append('\\').append("\"\\nrt".charAt(e));
            } else if (c < 32 || c > 126) {
                String hex = Integer.toHexString(c);
                text.append("\\u").append("0000".substring(hex.length())).append(hex);
            } else {
                text.append(c);
            }
        }
        return text.append('"').toString();
    }
}
