package app.archive;

/**
 * A field or method of a ClassFile. For a method with a Code attribute, code holds its bytes
 * (codeOffset is their offset in the file) and exceptions one row {start_pc, end_pc, handler_pc,
 * catch_type} per exception-table entry (catch_type 0 catches anything).
 */
public final class MemberInfo {
    public int access;
    public String name;
    public String descriptor;
    public ByteArrayData[] attributes;
    public int maxStack, maxLocals;
    public byte[] code;
    public int codeOffset;
    public int[][] exceptions;
    public ByteArrayData[] codeAttributes;

    public final ByteArrayData getAttribute(String attributeName) {
        for (int i = 0; i < attributes.length; i++) {
            if (attributeName.equals(attributes[i].id)) {
                return attributes[i];
            }
        }
        return null;
    }
}
