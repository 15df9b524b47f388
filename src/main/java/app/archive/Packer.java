/*
 * Renders a class file as text in one of two modes. Call begin after setting input to parse it,
 * then end to print. A parse failure is kept and printed as a message instead of the listing. Mode
 * 0 lists the header, constants, fields, methods with decoded instructions and exception rows, and
 * attributes. Any other mode dumps each recorded byte range in hex. Errors while writing become an
 * output line, and the stream is flushed at the end.
 */
package app.archive;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes a class file as text: mode 0 a listing (constants, fields, each method's instructions and
 * exception table, attributes), mode 1 the file's layout (each part's offset, size and name, with
 * its bytes in hex). Bytes that are not a class file give a message.
 */
public final class Packer {
    public byte[] input;
    private DataOutputStream out;
    private ClassFile classFile;
    private String error;
    private int mode;

    public Packer(DataOutputStream out) {
        this.out = out;
    }

    public void begin() {
        try {
            classFile = new ClassFile(new ByteReader(input));
        } catch (Throwable e) {
            // Keeps the error text for end to print. classFile stays null.
            error = e.toString();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void end() {
        try {
            if (classFile == null) {
                line("Cannot read the class file: " + error);
            } else if (mode == 0) {
                listing();
            } else {
                layout();
            }
        } catch (Throwable e) {
            line("Error: " + e);
        }
        try {
            out.flush();
        } catch (IOException e) {
        }
    }

    private void line(String text) {
        try {
            // Each line ends with CRLF. A failed write is ignored, so output can silently stop.
            out.write((text + "\r\n").getBytes());
        } catch (IOException e) {
        }
    }

    private void listing() throws IOException {
        ClassFile cf = classFile;
        StringBuffer head = new StringBuffer(SourceFormat.modifierString(cf.access & 0x0411));
        // Flag 0x0200 picks "interface" over "class".
        head.append((cf.access & 0x0200) != 0 ? "interface " : "class ").append(cf.describe(cf.thisClass));
        if (cf.superClass != 0) {
            head.append(" extends ").append(cf.describe(cf.superClass));
        }
        for (int i = 0; i < cf.interfaces.length; i++) {
            head.append(i == 0 ? " implements " : ", ").append(cf.describe(cf.interfaces[i]));
        }
        line(head.append("   version ").append(cf.major).append('.').append(cf.minor).toString());
        line("constants " + cf.constants.length);
        // Pool indices start at 1. Entries with tag 0 are skipped.
        for (int i = 1; i < cf.constants.length; i++) {
            int tag = cf.tags[i];
            if (tag == 0) {
                continue;
            }
            // Reference-style entries show their two pool indices and the text describe gives
            // them. Other entries print themselves.
            String text = cf.constants[i] instanceof PositionNode
                    ? ClassFile.TAG_NAMES[tag] + " #" + cf.refs[i] + ".#" + cf.refs2[i] + "  // " + cf.describe(i)
                    : cf.constants[i].toString();
            line("   #" + i + " = " + text);
        }
        line("fields " + cf.fields.length);
        for (int i = 0; i < cf.fields.length; i++) {
            MemberInfo f = cf.fields[i];
            DeclStatement decl = new DeclStatement(f.access, f.name, f.descriptor);
            ByteArrayData value = f.getAttribute("ConstantValue");
            if (value != null && value.size == 2) {
                // A ConstantValue attribute of exactly 2 bytes is a big-endian pool index. For
                // example, bytes 00 05 print the description of #5.
                decl.items = new DeclPart[] { new DeclPart(" = " + cf.describe((value.data[0] & 0xFF) << 8 | value.data[1] & 0xFF)) };
                decl.count = 1;
            }
            decl.write(out);
            attributes(f.attributes, "    ");
        }
        line("methods " + cf.methods.length);
        for (int i = 0; i < cf.methods.length; i++) {
            MemberInfo m = cf.methods[i];
            line("  " + SourceFormat.modifierString(m.access & ~0x00C0) + m.name + " " + m.descriptor
                    + (m.code == null ? "" : "  stack " + m.maxStack + " locals " + m.maxLocals + " code " + m.code.length));
            if (m.code != null) {
                try {
                    Environment env = new Environment(cf, m.code);
                    ByteReader reader = new ByteReader(m.code);
                    while (reader.position < m.code.length) {
                        // Each decoded instruction is written at indent 6 until the code bytes are
                        // used up.
                        env.decode(reader).write(out, 6);
                    }
                } catch (RuntimeException e) {
                    // Bad bytes end the instruction list for this method only. Its exception rows
                    // and attributes are still printed.
                    line("    bad code: " + e);
                }
                for (int j = 0; j < m.exceptions.length; j++) {
                    int[] row = m.exceptions[j];
                    // Each row prints as start-end -> handler. A catch type of 0 shows as "any".
                    line("    exceptions: " + row[0] + "-" + row[1] + " -> " + row[2] + " " + (row[3] == 0 ? "any" : cf.describe(row[3])));
                }
                attributes(m.codeAttributes, "    ");
            }
            attributes(m.attributes, "    ");
        }
        line("attributes " + cf.attributes.length);
        attributes(cf.attributes, "  ");
    }

    private void attributes(ByteArrayData[] list, String indent) {
        for (int i = 0; i < list.length; i++) {
            // Code attributes are skipped because their contents are already printed as
            // instructions.
            if (!"Code".equals(list[i].id)) {
                line(indent + list[i].id + " (" + list[i].size + " bytes @" + list[i].address + ")");
            }
        }
    }

    private void layout() {
        for (int i = 0; i < classFile.parts.size(); i++) {
            ByteRange part = (ByteRange) classFile.parts.elementAt(i);
            String offset = Integer.toHexString(part.address).toUpperCase();
            // The offset is padded to four hex digits. For example, 0x1A gives "001A", and longer
            // offsets are printed unpadded.
            StringBuffer text = new StringBuffer("0000".substring(Math.min(4, offset.length()))).append(offset);
            text.append(' ').append(part.size).append(' ').append(part.id).append(' ');
            for (int j = 0; j < part.size; j++) {
                // A new line, indented six spaces, starts after every 16 bytes.
                text.append(j > 0 && j % 16 == 0 ? "\r\n      " : " ");
                // OR-ing with 0x100 keeps a leading zero. For example, 0x0A gives "10a", which
                // becomes "0A".
                text.append(Integer.toHexString(0x100 | input[part.address + j] & 0xFF).substring(1).toUpperCase());
            }
            line(text.toString());
        }
    }
}
