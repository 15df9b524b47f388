package app.archive;

/**
 * Java source text for access flags and type descriptors.
 */
public final class SourceFormat {
    private static final int[] FLAGS = { 0x0001, 0x0004, 0x0002, 0x0400, 0x0008, 0x0010, 0x0080, 0x0040, 0x0020, 0x0100, 0x0800 };
    private static final String[] WORDS = { "public ", "protected ", "private ", "abstract ", "static ", "final ", "transient ",
            "volatile ", "synchronized ", "native ", "strictfp " };
    private static final String[] PRIMITIVES = { "byte", "char", "double", "float", "int", "long", "short", "boolean", "void" };

    /** The modifiers of the access flags, each followed by a space: 0x0012 gives "private final ". */
    public static String modifierString(int access) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < FLAGS.length; i++) {
            if ((access & FLAGS[i]) != 0) {
                text.append(WORDS[i]);
            }
        }
        return text.toString();
    }

    /** The Java type of a field descriptor: "I" gives int, "[Ljava/lang/String;" gives java.lang.String[]. */
    public static String typeString(String descriptor) {
        int dims = 0;
        while (dims < descriptor.length() - 1 && descriptor.charAt(dims) == '[') {
            dims++;
        }
        String base = descriptor.substring(dims);
        int primitive = "BCDFIJSZV".indexOf(base.charAt(0));
        if (base.charAt(0) == 'L' && base.endsWith(";")) {
            base = ClassFile.formatClassName(base.substring(1, base.length() - 1));
        } else if (primitive >= 0 && base.length() == 1) {
            base = PRIMITIVES[primitive];
        }
        StringBuffer text = new StringBuffer(base);
        for (int i = 0; i < dims; i++) {
            text.append("[]");
        }
        return text.toString();
    }
}
