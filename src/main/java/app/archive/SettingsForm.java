/*
 * Edits the five static system values through a form. The constructor fills one numeric field per
 * value from get and makes the form current. On save, commandAction parses each non-empty field
 * over a fresh copy from get, stores the array with set and persists it through
 * AppController.saveSetting. Either command then returns to AppController.show. Loading the class
 * passes 11 to Static.regClass and applies the defaults from cinitclone.
 */
package app.archive;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import d.chen.AppController;

/**
 * The system values: bytes read for the viewer, the class listing mode (0 decompile, 1 and 2 the
 * Packer listings), the editor's byte cap, the bytes a TextReader loads and its char buffer. The
 * form shows them; a field left empty keeps its old value.
 */
public final class SettingsForm extends Form implements CommandListener {

    public static int maxBytes, editMode, readMemory, textBufferSize, charBufferSize;

    /**
     * One field per value, in the order get and set use.
     */
    private TextField[] fields = new TextField[5];
    private Command save = new Command("L\u01b0u", Command.OK, 1);

    static { Static.regClass(11); cinitclone(); }

    public SettingsForm() {
        super("Ca\u0300i \u0111\u0103\u0323t h\u00ea\u0323 th\u00f4\u0301ng");
        String[] names = { "maxBytes", "editMode (0-2)", "readMemory", "textBufferSize", "charBufferSize" };
        int[] values = get();
        for (int i = 0; i < 5; i++)
            append(fields[i] = new TextField(names[i], String.valueOf(values[i]), 9, TextField.NUMERIC));
        addCommand(save);
        addCommand(new Command("Huy\u0309", Command.BACK, 1));
        setCommandListener(this);
        AppController.display.setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == save) {
            // Starting from the current values lets a blank field keep its value, so a blank
            // maxBytes stays at 20480 after the defaults.
            int[] values = get();
            for (int i = 0; i < 5; i++) {
                String s = fields[i].getString().trim();
                if (s.length() > 0)
                    values[i] = Integer.parseInt(s);
            }
            set(values);
            // Runs after set so that the record store gets the new values.
            AppController.saveSetting();
        }
        AppController.display.setCurrent(AppController.show);
    }

    /**
     * The order maxBytes, editMode, readMemory, textBufferSize, charBufferSize is shared with set
     * and the field names.
     */
    static int[] get() {
        return new int[] { maxBytes, editMode, readMemory, textBufferSize, charBufferSize };
    }

    static void set(int[] v) {
        maxBytes = v[0];
        editMode = v[1];
        readMemory = v[2];
        textBufferSize = v[3];
        charBufferSize = v[4];
    }

    /**
     * Defaults: 20480, 0, 65536, 65536, 4096.
     */
    public static void cinitclone() {
        set(new int[] { 20480, 0, 65536, 65536, 4096 });
    }

    /**
     * Sets all five values to zero.
     */
    public static void clears() {
        set(new int[5]);
    }
}
