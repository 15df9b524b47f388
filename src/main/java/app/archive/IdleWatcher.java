/*
 * Runs as a background thread that wakes periodically to repaint the shared screen, keep the
 * backlight lit and end the application once input has stopped. The two static flags, switched by
 * other code, control the repaint and backlight steps.
 */
package app.archive;

public final class IdleWatcher implements Runnable
{
    private d.chen.AppController midlet;

    public static boolean running;
    public static boolean repainting;

    public IdleWatcher(d.chen.AppController midlet)
    {
        this.midlet = midlet;
    }

    /**
     * Polls every five seconds; while running is on, keeps the backlight lit past the next poll.
     */
    public final void run() {
        while (true) {
            try {
                while (true) {
                    Thread.sleep(5000L);
                    if (repainting) {
                        d.chen.AppController.show.repaint();
                    }
                    if (running)
                        javax.microedition.lcdui.Display.getDisplay(midlet).flashBacklight(6000);
                    // close the application after ten minutes without input
                    if (System.currentTimeMillis() - MessageCanvas.lastInput > 600000L)
                        midlet.destroyApp(false);
                }
            }
            catch (Throwable ignored) {
                // Any throwable, including an interrupt during sleep, switches running off and
                // restarts the polling loop, so the thread never ends.
                running = false;
            }
        }
    }

    static { Static.regClass(7); cinitclone();}

    static public void cinitclone() {
        running = false;
        // Repainting starts on and backlight keeping starts off.
        repainting = true;
    }
    static public void clears() {
        running = false;
        repainting = false;
    }
}
