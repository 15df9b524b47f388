/*
 * Parses a whole class file in one pass in the constructor: header, constant pool, class info,
 * fields, methods with their Code attributes, then class attributes. It fails with IOException on
 * a bad magic, an unknown tag, an attribute longer than the bytes left, or leftover bytes. While
 * reading, it records each region as a ByteRange in parts through part, which measures from a
 * start offset to the reader's current position, so each part call must follow the reads it
 * covers. getString, getClassName and describe then turn pool indices into text.
 */
package app.archive;

import java.io.IOException;
import java.util.Vector;

/**
 * A parsed class file. constants holds one TypeDesc per pool slot (NullLiteral.INSTANCE for slot 0
 * and the slot after a Long or Double); tags, refs and refs2 hold each slot's tag and the one or two
 * pool indices it names, and numbers the raw value of Integer, Float, Long and Double entries.
 * parts lists every region of the file in order, as ByteRange objects.
 */
public final class ClassFile {
    /**
     * Indexed by tag; the empty names belong to tags the pool loop rejects before looking them up.
     */
    static final String[] TAG_NAMES = { "", "Utf8", "", "Integer", "Float", "Long", "Double", "Class", "String", "Fieldref",
            "Methodref", "InterfaceMethodref", "NameAndType", "", "", "MethodHandle", "MethodType", "Dynamic",
            "InvokeDynamic", "Module", "Package" };

    public TypeDesc[] constants;
    public int[] tags, refs, refs2;
    public long[] numbers;
    public int minor, major, access, thisClass, superClass;
    public int[] interfaces;
    public MemberInfo[] fields, methods;
    public ByteArrayData[] attributes;
    public Vector parts = new Vector();
    private byte[] bytes;

    public ClassFile(ByteReader in) throws IOException {
        bytes = in.bytes;
        // Ten bytes covers magic, version and pool count.
        if (bytes.length < 10 || in.readInt() != 0xCAFEBABE) {
            throw new IOException("not a class file");
        }
        part("magic", 0, in);
        minor = in.readUnsignedShort();
        major = in.readUnsignedShort();
        part("version " + major + "." + minor, 4, in);
        int count = in.readUnsignedShort();
        part("constant_pool_count " + count, 8, in);
        constants = new TypeDesc[count];
        tags = new int[count];
        refs = new int[count];
        refs2 = new int[count];
        numbers = new long[count];
        constants[0] = NullLiteral.INSTANCE;
        // Slot 0 is unused in the class format, so the pool starts at 1.
        for (int i = 1; i < count; i++) {
            int at = in.position;
            int tag = in.readUnsignedByte();
            tags[i] = tag;
            TypeDesc c;
            switch (tag) {
            case 1:
                c = new Utf8Constant(in.readUTF());
                break;
            case 3:
            case 4:
                c = new NumberConstant(tag, numbers[i] = in.readInt());
                break;
            case 5:
                c = new NumberConstant(tag, numbers[i] = in.readLong());
                break;
            case 6:
                c = new DoubleConstant(tag, numbers[i] = in.readLong());
                break;
            case 7:
                c = new ClassRef(tag, refs[i] = in.readUnsignedShort(), this);
                break;
            case 8:
            case 16:
            case 19:
            case 20:
                c = new IndexConstant(tag, refs[i] = in.readUnsignedShort(), this);
                break;
            case 15:
                // A MethodHandle stores its kind byte first; refs2 gets the kind and refs the
                // referenced entry, so describe prints the kind first.
                refs2[i] = in.readUnsignedByte();
                c = new PositionNode(tag, refs2[i], refs[i] = in.readUnsignedShort());
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 17:
            case 18:
                c = new PositionNode(tag, refs[i] = in.readUnsignedShort(), refs2[i] = in.readUnsignedShort());
                break;
            default:
                throw new IOException("bad constant tag " + tag + " at #" + i);
            }
            c.owner = this;
            constants[i] = c;
            part("#" + i + " " + TAG_NAMES[tag], at, in);
            // Long and Double take two slots; the second gets the placeholder and keeps tag 0,
            // which describe prints as #i.
            if (tag == 5 || tag == 6) {
                constants[++i] = NullLiteral.INSTANCE;
            }
        }
        int at = in.position;
        access = in.readUnsignedShort();
        part("access " + Integer.toHexString(access), at, in);
        thisClass = in.readUnsignedShort();
        // this_class and super_class follow access back to back, at offsets at+2 and at+4.
        part("this_class #" + thisClass, at + 2, in);
        superClass = in.readUnsignedShort();
        part("super_class #" + superClass, at + 4, in);
        interfaces = new int[in.readUnsignedShort()];
        part("interfaces_count " + interfaces.length, at + 6, in);
        for (int i = 0; i < interfaces.length; i++) {
            interfaces[i] = in.readUnsignedShort();
            part("interface #" + interfaces[i], in.position - 2, in);
        }
        fields = readMembers(in, "field");
        methods = readMembers(in, "method");
        attributes = readAttributes(in, null);
        // Bytes left over after the class attributes reject the file.
        if (in.position != bytes.length) {
            throw new IOException((bytes.length - in.position) + " bytes after the class");
        }
    }

    public static String formatClassName(String name) {
        return name.replace('/', '.');
    }

    /** The text of a Utf8 entry, or null when slot i is not one. */
    public final String getString(int i) {
        // Also null for out-of-range indices, so a bad name index gives a null member name rather
        // than an exception.
        return i > 0 && i < tags.length && tags[i] == 1 ? constants[i].getName() : null;
    }

    /** The internal name (java/lang/Object) of the Class entry i. */
    public final String getClassName(int i) {
        // Expects i to be a Class entry; refs[i] is its name index.
        return getString(refs[i]);
    }

    /** Readable text of entry i: names for classes, class.name:type for members, values for literals. */
    public final String describe(int i) {
        if (i <= 0 || i >= tags.length || tags[i] == 0) {
            return "#" + i;
        }
        switch (tags[i]) {
        case 7:
            return getClassName(i);
        case 8:
            return "\"" + constants[i].getName() + "\"";
        case 9:
        case 10:
        case 11:
            // Member refs print owner.name:type; an owner that is not a Class entry prints as #n.
            return (tags[refs[i]] == 7 ? getClassName(refs[i]) : "#" + refs[i]) + "." + describe(refs2[i]);
        case 12:
            return getString(refs[i]) + ":" + getString(refs2[i]);
        case 15:
            return refs2[i] + " " + (tags[refs[i]] == 12 ? "#" + refs[i] : describe(refs[i]));
        case 17:
        case 18:
            // Dynamic and InvokeDynamic print the bootstrap method index, then the name and type.
            return "#" + refs[i] + ":" + (tags[refs2[i]] == 12 ? describe(refs2[i]) : "#" + refs2[i]);
        default:
            return constants[i].getName();
        }
    }

    private void part(String id, int from, ByteReader in) {
        // The length is how far the reader moved since from, so part must be called right after
        // reading the region.
        parts.addElement(new ByteRange(id, in.position - from, from));
    }

    private MemberInfo[] readMembers(ByteReader in, String kind) throws IOException {
        MemberInfo[] members = new MemberInfo[in.readUnsignedShort()];
        part(kind + "s_count " + members.length, in.position - 2, in);
        for (int i = 0; i < members.length; i++) {
            MemberInfo m = members[i] = new MemberInfo();
            int at = in.position;
            m.access = in.readUnsignedShort();
            m.name = getString(in.readUnsignedShort());
            m.descriptor = getString(in.readUnsignedShort());
            part(kind + " " + m.name + " " + m.descriptor, at, in);
            // Only methods pass themselves, so a field's Code attribute is skipped as plain bytes.
            m.attributes = readAttributes(in, "method".equals(kind) ? m : null);
        }
        return members;
    }

    /** Reads an attribute count and the attributes; a Code attribute of m is parsed into m. */
    private ByteArrayData[] readAttributes(ByteReader in, MemberInfo m) throws IOException {
        ByteArrayData[] list = new ByteArrayData[in.readUnsignedShort()];
        part("attributes_count " + list.length, in.position - 2, in);
        for (int i = 0; i < list.length; i++) {
            int at = in.position;
            String name = getString(in.readUnsignedShort());
            int length = in.readInt();
            part("attribute " + name + " " + length, at, in);
            // A length of 2^31 or more reads as negative and is rejected, as is one running past
            // the end.
            if (length < 0 || length > bytes.length - in.position) {
                throw new IOException("truncated attribute " + name);
            }
            list[i] = new ByteArrayData(name, length, in.position, bytes);
            // Only a method's first Code attribute is parsed; a second is kept as raw bytes. The
            // parsed one adds its own finer parts instead of a single region.
            if (m != null && m.code == null && "Code".equals(name)) {
                readCode(in, m, in.position + length);
            } else {
                parts.addElement(list[i]);
                in.position += length;
            }
        }
        return list;
    }

    private void readCode(ByteReader in, MemberInfo m, int end) throws IOException {
        int at = in.position;
        m.maxStack = in.readUnsignedShort();
        m.maxLocals = in.readUnsignedShort();
        int length = in.readInt();
        part("max_stack " + m.maxStack + " max_locals " + m.maxLocals + " code_length " + length, at, in);
        // The code must fit inside the Code attribute, which ends at end.
        if (length < 0 || length > end - in.position) {
            throw new IOException("bad code length in " + m.name);
        }
        m.code = new ByteArrayData("code", length, m.codeOffset = in.position, bytes).data;
        in.position += length;
        part("code", m.codeOffset, in);
        m.exceptions = new int[in.readUnsignedShort()][4];
        part("exception_table_length " + m.exceptions.length, in.position - 2, in);
        for (int j = 0; j < m.exceptions.length; j++) {
            for (int k = 0; k < 4; k++) {
                m.exceptions[j][k] = in.readUnsignedShort();
            }
            // Each exception entry is four u2 values (start, end, handler, catch type), 8 bytes,
            // so its region starts 8 back.
            part("exception " + m.exceptions[j][0] + "-" + m.exceptions[j][1] + " -> " + m.exceptions[j][2], in.position - 8, in);
        }
        // Nested attributes are read without m, so a Code inside Code is not parsed.
        m.codeAttributes = readAttributes(in, null);
        // The Code attribute's declared length must match exactly what its parts used.
        if (in.position != end) {
            throw new IOException("bad Code attribute in " + m.name);
        }
    }
}
