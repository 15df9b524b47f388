package app.archive;

/**
 * The file jobs of a ListPage pane.
 */
public interface ActionHandler {

    boolean dodelete(int index);

    void back();

    void fresh();

    void select();

    void create();

    void showInfo(String name);
}
