package app.archive;

/**
 * What MessageCanvas draws and hands input to: its handler.
 */
public interface Screen {

    void refresh();

    void keyPressed(int key);

    void keyRepeated(int key);

    void pointerPressed(int x, int y);
}
