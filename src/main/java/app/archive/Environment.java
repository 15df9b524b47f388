/*
 * Decodes a method's code into instruction objects and names opcodes. SHAPES picks the
 * BaseInstruction subclass for each opcode. NAMES feeds a name table that is built once on first
 * use and cached in a static field. decodeAll walks the whole code array with one ByteReader,
 * calling decode repeatedly. Each decoded instruction's own read call moves the reader past its
 * operands, and the next decode starts from that position.
 */
package app.archive;

import java.util.Vector;

/**
 * Decodes the code of one method into BaseInstruction objects, and holds the opcode tables.
 * The pc of each instruction is its offset in code.
 */
public final class Environment {
    private static final String NAMES = "nop aconst_null iconst_m1 iconst_0 iconst_1 iconst_2 iconst_3 iconst_4 iconst_5 lconst_0 "
            + "lconst_1 fconst_0 fconst_1 fconst_2 dconst_0 dconst_1 bipush sipush ldc ldc_w ldc2_w iload lload fload dload aload "
            + "iaload laload faload daload aaload baload caload saload istore lstore fstore dstore astore iastore lastore "
            + "fastore dastore aastore bastore castore sastore pop pop2 dup dup_x1 dup_x2 dup2 dup2_x1 dup2_x2 swap iadd ladd "
            + "fadd dadd isub lsub fsub dsub imul lmul fmul dmul idiv ldiv fdiv ddiv irem lrem frem drem ineg lneg fneg dneg "
            + "ishl lshl ishr lshr iushr lushr iand land ior lor ixor lxor iinc i2l i2f i2d l2i l2f l2d f2i f2l f2d d2i d2l "
            + "d2f i2b i2c i2s lcmp fcmpl fcmpg dcmpl dcmpg ifeq ifne iflt ifge ifgt ifle if_icmpeq if_icmpne if_icmplt "
            + "if_icmpge if_icmpgt if_icmple if_acmpeq if_acmpne goto jsr ret tableswitch lookupswitch ireturn lreturn "
            + "freturn dreturn areturn return getstatic putstatic getfield putfield invokevirtual invokespecial "
            + "invokestatic invokeinterface invokedynamic new newarray anewarray arraylength athrow checkcast instanceof "
            + "monitorenter monitorexit wide multianewarray ifnull ifnonnull goto_w jsr_w ";

    /**
     * Operand shape per opcode: '-' none, b/s a signed byte/short, l a local index, v a local in the
     * opcode, i iinc, w wide, c/C a one/two-byte pool index, I invokeinterface, D invokedynamic,
     * m multianewarray, g goto, j/J a two/four-byte branch offset, t a switch.
     */
    static final String SHAPES = "----------------bscCClllllvvvvvvvvvvvvvvvvvvvv--------lllllv"
            + "vvvvvvvvvvvvvvvvvvv-----------------------------------------"
            + "------------i--------------------jjjjjjjjjjjjjjgjltt------CC"
            + "CCCCCIDCbC--CC--wmjjJJ";

    private static String[] mnemonics;

    public ClassFile classFile;
    public byte[] code;

    public Environment(ClassFile classFile, byte[] code) {
        this.classFile = classFile;
        this.code = code;
    }

    public static String mnemonic(int opcode) {
        // Built lazily on the first call and kept for every later call; two threads racing here
        // would each build an equal table.
        if (mnemonics == null) {
            String[] names = new String[202];
            // at is where the next word of NAMES begins; after each step the update sets at to i +
            // 1, just past the space that ended the word.
            for (int i = 0, at = 0, n = 0; n < 202; at = i + 1, n++) {
                // The _0 to _3 forms are not in NAMES but derived. Opcode 26 gets base 21 (iload)
                // and suffix 0, giving iload_0; 30 gives lload_0; 59 gives base 54 (istore),
                // giving istore_0.
                if (shape(n) == 'v') {
                    int base = n < 59 ? 21 + (n - 26) / 4 : 54 + (n - 59) / 4;
                    names[n] = names[base] + "_" + (n - (n < 59 ? 26 : 59)) % 4;
                    // Resets i so that the update sets at back to its current value, leaving the
                    // NAMES position unchanged for the next opcode.
                    i = at - 1;
                } else {
                    i = NAMES.indexOf(' ', at);
                    names[n] = NAMES.substring(at, i);
                }
            }
            mnemonics = names;
        }
        // Opcodes 202 and above get "?" and the number, for example "?254".
        return opcode < 202 ? mnemonics[opcode] : "?" + opcode;
    }

    static char shape(int opcode) {
        // Opcodes past the table count as '-', so decode turns them into one-byte FixedNode
        // instructions.
        return opcode < SHAPES.length() ? SHAPES.charAt(opcode) : '-';
    }

    /** Decodes the instruction at reader.position and moves past it. */
    public BaseInstruction decode(ByteReader reader) {
        // Reads from the reader's own bytes, not from this.code; pc is the offset of the opcode
        // byte.
        int pc = reader.position;
        int opcode = reader.bytes[pc] & 0xFF;
        BaseInstruction instruction;
        switch (shape(opcode)) {
        case '-':
            instruction = new FixedNode(pc, 1, opcode);
            break;
        case 'b':
        case 's':
            // The flag is true only for opcode 17 (sipush), whose operand is two bytes rather than
            // one.
            instruction = new IntInstruction(pc, opcode == 17, this);
            break;
        case 'l':
        case 'v':
        case 'i':
        case 'w':
            instruction = new LocalInstruction(pc, this);
            break;
        case 'g':
            instruction = new GotoInstruction(pc);
            break;
        case 'j':
        case 'J':
            // 'j' branches carry a two-byte offset and 'J' branches a four-byte one.
            instruction = new OffsetInstruction(pc, shape(opcode) == 'j' ? 2 : 4);
            break;
        case 't':
            instruction = new SwitchInstruction(pc);
            break;
        // Covers the pool-index shapes c, C, I, D and m.
        default:
            instruction = new ConstantInstruction(pc, this);
        }
        // read must advance reader.position past the whole instruction, or decodeAll would loop
        // without end.
        instruction.read(reader);
        return instruction;
    }

    /** All instructions of code, in pc order. */
    public BaseInstruction[] decodeAll() {
        Vector list = new Vector();
        ByteReader reader = new ByteReader(code);
        // Empty code gives an empty array.
        while (reader.position < code.length) {
            list.addElement(decode(reader));
        }
        BaseInstruction[] result = new BaseInstruction[list.size()];
        list.copyInto(result);
        return result;
    }
}
