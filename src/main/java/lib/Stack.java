package lib;

import java.util.Vector;

/**
 * Holds the numbers that the classes registered from their static initialisers. restart() clears
 * the static state of each and sets it up again.
 */
public abstract class Stack {

    private Vector registered;

    protected Stack(Vector registered) {
        this.registered = registered;
    }

    public abstract void cinitclones(int number);

    public abstract void clears(int number);

    public final void restart() {
        int n = registered.size();
        for (int i = 0; i < n; i++)
            clears(((Integer) registered.elementAt(i)).intValue());
        for (int i = 0; i < n; i++)
            cinitclones(((Integer) registered.elementAt(i)).intValue());
    }
}
