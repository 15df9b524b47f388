package app.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Test;

public class DecoderTest {

    /** Compiles the class with javac --release 8 and decompiles it. */
    private static String decompile(String name, String source) throws Exception {
        File dir = Files.createTempDirectory("decoder").toFile();
        File file = new File(dir, name + ".java");
        FileWriter writer = new FileWriter(file);
        writer.write(source);
        writer.close();
        // The run result is javac's exit code, so 0 means the source compiled. --release 8 makes
        // the class files that Decoder reads target Java 8.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d",
                dir.getPath(), file.getPath()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Decoder(name + ".class", false, false).decode(Files.readAllBytes(new File(dir, name + ".class").toPath()),
                true, out);
        // The text is read back with the platform default charset, and every expected fragment is
        // plain ASCII.
        return out.toString();
    }

    private static void assertShows(String text, String[] lines) {
        for (int i = 0; i < lines.length; i++) {
            // Each fragment is a plain substring search, so fragments may span several lines. A
            // failure message carries the whole output.
            assertTrue(lines[i] + " in\n" + text, text.indexOf(lines[i]) >= 0);
        }
    }

    @Test
    public void decompilesStatements() throws Exception {
        String text = decompile("Sample", "public class Sample {\n private int count;\n"
                + " public Sample() { count = 0; }\n"
                + " public int run(int n) {\n  int s;\n  if (n > 0) { s = n; } else { s = -n; }\n"
                + "  for (int i = 0; i < n; i++) { s += i; }\n"
                + "  try { s = compute(s); } catch (Exception e) { s = -1; }\n  s += 3;\n  return s;\n }\n"
                + " int compute(int x) { return x * 2; }\n"
                + " boolean find(int[] a) {\n  int i = 0;\n  while (i < a.length && a[i] != 5 || i == 9) i++;\n"
                + "  do { i--; count++; } while (i > 0);\n"
                + "  while (--i >= 0) count--;\n  return i > 3;\n }\n"
                + " int step(int[] a) { return a[count++] > 0 ? count : -count; }\n}\n");
        // Expect the for loop as a while with i3++ at its end. s += i comes back as i2 = i2 + i3,
        // but s += 3 stays i2 += 3, because javac adds a local to a local with a separate add
        // while it adds a constant with one increment instruction.
        assertShows(text, new String[] { "public class Sample", "private int  count;", "public Sample()",
                "super();", "this.count = 0;", "public int run(int i1)", "if (i1 > 0)\r\n            i2 = i1;\r\n"
                        + "        else\r\n            i2 = -i1;", "while (i3 < i1)", "i2 = i2 + i3;", "i3++;", "try",
                "i2 = this.compute(i2);", "catch (java.lang.Exception exception)", "i2 = -1;", "i2 += 3;",
                "return i2;", "return i * 2;", "while (i < is.length && is[i] != 5 || i == 9)",
                "do\r\n        {\r\n            i--;", "while (i > 0);",
                "while (--i >= 0)\r\n            this.count = this.count - 1;", "return i > 3;",
                "return is[this.count++] > 0 ? this.count : -this.count;" });
        // No goto and no // shows that every statement here was rebuilt into structured form and
        // no method fell back to a raw listing.
        assertTrue(text, text.indexOf("goto") < 0 && text.indexOf("//") < 0);
    }

    @Test
    public void catchesBecomeTryStatements() throws Exception {
        String text = decompile("Guarded", "public class Guarded {\n int read(int[] a) {\n  int i = 0;\n"
                + "  try { i = a[3]; } catch (RuntimeException e) { i = 2; } finally { }\n  return i;\n }\n"
                + " int quiet(Object p) {\n  try { p.hashCode(); } catch (NullPointerException e) { }"
                + " catch (RuntimeException e) { }\n  return 1;\n }\n}\n");
        // The last fragment checks that both empty catch blocks close before return 1, so no catch
        // swallows the code after it.
        assertShows(text, new String[] { "try", "i = is[3];", "catch (java.lang.RuntimeException runtimeException)",
                "i = 2;",
                "catch (java.lang.RuntimeException runtimeException)\r\n        {\r\n        }\r\n        return 1;" });
        // Exception: appears only when a method fails to decode, as in the dup_x2 case below.
        assertTrue(text, text.indexOf("Exception:") < 0);
    }

    @Test
    public void unreadableInputGivesText() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The two leading bytes are right but the rest is too short to parse. Decoder must write a
        // message to the stream rather than throw.
        new Decoder("x.class", false, false).decode(new byte[] { (byte) 0xCA, (byte) 0xFE, 0, 1, 2, 3, 4, 5, 6, 7, 8 },
                true, out);
        assertTrue(out.toString(), out.toString().indexOf("not a class file") >= 0);
        String text = decompile("Bump", "public class Bump {\n int bump(int[] a) { return a[0]++; }\n"
                + " int next(int k) { return k + 1; }\n}\n");
        // a[0]++ needs dup_x2, which Decoder does not handle. That method is printed as the
        // exception in a comment plus a listing line with offset, hex opcode and mnemonic, while
        // next in the same class is still decoded.
        assertShows(text, new String[] { "int bump(int[] is)", "// java.lang.IllegalStateException: dup_x2",
                "4:  5b dup_x2", "int next(int i)", "return i + 1;" });
    }

    @Test
    public void switchesMonitorsBreaksAndTriesThatReturn() throws Exception {
        String text = decompile("Flow", "public class Flow {\n private int n;\n private final Object lock = new Object();\n"
                + " public int kind(int k) { switch (k) { case 1: return 10; case 2: case 3: n++; break; default: n--; }"
                + " return n; }\n public void locked() { synchronized (lock) { n++; } }\n"
                + " public int skip(int[] a) { int s = 0; for (int i = 0; i < a.length; i++) { if (a[i] < 0) continue;"
                + " if (a[i] > 100) break; s += a[i]; } return s; }\n"
                + " public int safe(String s) { try { return Integer.parseInt(s); }"
                + " catch (NumberFormatException e) { return -1; } }\n"
                + " void spin(int k) { while (true) { k++; switch (k) { case 1: n++; break; case 5: n--; continue; }"
                + " if (k > 9) break; } }\n}\n");
        // The for loop in skip repeats i2++ before its continue. Without that increment, the while
        // form would loop forever on a negative element.
        assertShows(text, new String[] { "switch (i)\r\n        {\r\n            case 1:\r\n                return 10;\r\n"
                + "            case 2:\r\n            case 3:\r\n                this.n = this.n + 1;\r\n"
                + "                break;\r\n            default:\r\n                this.n = this.n - 1;\r\n        }",
                "synchronized (this.lock)\r\n        {\r\n            this.n = this.n + 1;\r\n        }",
                "while (i2 < is.length)\r\n        {\r\n            if (is[i2] < 0)\r\n            {\r\n"
                        + "                i2++;\r\n                continue;\r\n            }\r\n"
                        + "            if (is[i2] > 100)\r\n                break;",
                "try\r\n        {\r\n            return java.lang.Integer.parseInt(stringValue);\r\n        }\r\n"
                        + "        catch (java.lang.NumberFormatException numberFormatException)\r\n        {\r\n"
                        + "            return -1;",
                // spin stays labelled, each jump printed
                "      45:\r\n        this.n = this.n - 1;\r\n        goto 0;", "if (i > 9)\r\n            return;\r\n        goto 0;" });
        // No monitor text means the enter and exit pair became the synchronized block. No
        // Exception: means all five methods decoded.
        assertTrue(text, text.indexOf("monitor") < 0 && text.indexOf("Exception:") < 0);
    }
}
