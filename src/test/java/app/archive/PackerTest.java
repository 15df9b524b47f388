package app.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import javax.tools.ToolProvider;

import org.junit.Test;

import d.chen.AppController;

public class PackerTest {

    static final String SAMPLE = "public class Sample {\n private int count;\n public Sample() { count = 0; }\n"
            + " public int run(int n) {\n  int s;\n  if (n > 0) { s = n; } else { s = -n; }\n"
            + "  for (int i = 0; i < n; i++) { s += i; }\n  try { s = compute(s); } catch (Exception e) { s = -1; }\n"
            + "  return s;\n }\n int compute(int x) { return x * 2; }\n}\n";

    /** Compiles SAMPLE with --release 8 into dir, as Sample.class. */
    static void compileSample(File dir) throws Exception {
        File source = EmuBoot.write(dir, "Sample.java", SAMPLE.getBytes());
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d", dir.getPath(), source.getPath()));
        source.delete();
    }

    /** Opens a row of the listing with this editMode and returns the text the reader shows. */
    private static String show(String name, int editMode) throws Exception {
        SettingsForm.editMode = editMode;
        EmuBoot.open(name);
        EmuBoot.waitFor(new EmuBoot.Cond() { public boolean ok() { return MessageCanvas.handler instanceof TextReader; } });
        Field raw = TextReader.class.getDeclaredField("rawData");
        raw.setAccessible(true);
        String text = new String((byte[]) raw.get(MessageCanvas.handler));
        EmuBoot.key(-7);
        return text;
    }

    private static void assertHas(String text, String[] lines) {
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i] + " in\n" + text, text.indexOf(lines[i]) >= 0);
        }
    }

    @Test
    public void classFromTheListShowsAsListingAndAsLayout() throws Exception {
        File dir = EmuBoot.folder("classes");
        compileSample(dir);
        byte[] cafe = { (byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE, 0, 0, 0, 52, 0, 9, 7, 0 };
        EmuBoot.write(dir, "Cut.class", cafe);
        EmuBoot.start();
        EmuBoot.open("root1/");
        EmuBoot.open("classes/");
        assertHas(show("Sample.class", 1), new String[] { "public class Sample extends java/lang/Object   version 52.0",
                " = class java/lang/Object", "  private int  count;", "  public <init> ()V  stack 2 locals 1 code 10",
                "     0:  2a aload_0\r\n     1:  b7 invokespecial #", "// java/lang/Object.<init>:()V",
                "  public run (I)I  stack 2 locals 4 code ", ":  9e ifle 9\r\n", ":  a7 goto 12\r\n\r\n",
                ":  a2 if_icmpge ", ":  84 iinc 3, 1\r\n", "// Sample.compute:(I)I", "exceptions: ",
                " java/lang/Exception\r\n", "  compute (I)I  stack 2 locals 2 code 4" });
        assertHas(show("Sample.class", 2), new String[] { "0000 4 magic  CA FE BA BE\r\n", "0004 4 version 52.0  00 00 00 34\r\n",
                "0008 2 constant_pool_count ", " method run (I)I  00 01 ", " attribute Code ",
                " max_stack 2 max_locals 1 code_length 10  00 02 00 01 00 00 00 0A\r\n", " code  2A B7 00 ",
                " exception_table_length 1  00 01\r\n", " attribute SourceFile 2 " });
        assertHas(show("Cut.class", 2), new String[] { "Cannot read the class file: " });
    }

    @Test
    public void decompileClassWritesJavaBesideTheClass() throws Exception {
        File dir = EmuBoot.folder("tool");
        compileSample(dir);
        EmuBoot.start();
        EmuBoot.open("root1/");
        EmuBoot.open("tool/");
        ListPage page = AppController.browser;
        for (int i = 0; i < page.getList().count; i++) {
            if ("Sample.class".equals(page.getItem(i))) {
                page.cursor = i + 1;
                page.top = 1;
            }
        }
        final File java = new File(dir, "Sample.java");
        ActionMenu menu = (ActionMenu) page.menu;
        menu.menuId = 5;
        menu.selected = 0;
        MessageCanvas.messageShown = false;
        menu.handleSelection();
        EmuBoot.waitFor(new EmuBoot.Cond() { public boolean ok() { return MessageCanvas.messageShown && java.length() > 0; } });
        byte[] data = new byte[(int) java.length()];
        java.io.FileInputStream in = new java.io.FileInputStream(java);
        in.read(data);
        in.close();
        assertHas(new String(data), new String[] { "class Sample", "compute(" });
    }
}
