/*
 * Progress display that MessageCanvas paints over its image while MessageCanvas.progress refers to
 * it. Compact mode shows one bar for the current item; full mode adds a second bar and percentage
 * for overall progress. Progress comes from calls to setTitleAndProgress or setRemaining, or from
 * the thread started by start, which checks source.getProgress every 500 ms. Every accepted update
 * asks the shared canvas to repaint.
 */
package app.archive;

import javax.microedition.lcdui.Graphics;

import d.chen.AppController;

public final class ProgressBar implements Runnable
// ======================================
{
   private String title, detail;
    private int lineHeight, barWidth, barY;
    private long total, done, overall, overallDone, startTime;
    private boolean running, fullMode;
    private BookStream source;

    ProgressBar(String title, long total, boolean fullMode)
    // --------------------------------------------------
    {
        this.title = title;
        detail = title;
        // A total of zero or less becomes 1, which keeps the percentage divisions away from zero.
        this.overall = this.total = total > 0 ? total : 1;
        this.done = overallDone = 0;
        lineHeight = BaseCanvas.font.getHeight();
        // Full mode reserves four text rows and compact mode two, each above a 50-pixel margin at
        // the bottom.
        barY = fullMode ? BaseCanvas.height - (lineHeight << 2) - 50
                : BaseCanvas.height - (lineHeight << 1) - 50;
        barWidth = BaseCanvas.width - 6;
        startTime = System.currentTimeMillis();
        running = true;
        this.fullMode = fullMode;
    }

    public void start(BookStream source)
    // --------------------------
    {
        this.source = source;
        new Thread(this).start();
    }

    public void stop()
    // ------------
    {
        // Ends the polling loop and removes the bar from the canvas.
        running = false;
        MessageCanvas.progress = null;
    }

    public void paint(Graphics g)
    // --------------------------
    {
        g.setFont(BaseCanvas.font);
        g.setColor(0xCD5C5C);
        g.fillRect(0, barY, BaseCanvas.width, BaseCanvas.height - barY);
        g.setColor(205);
        if (fullMode)
        {
            g.drawString(title, 5, barY + 1, Graphics.LEFT | Graphics.TOP);
            g.drawString(new StringBuffer().append("Ho\u00e0n th\u00e0nh:").append(
                    100 * done / total).append("%").toString(), 5, barY + 2
                    + lineHeight, Graphics.LEFT | Graphics.TOP);
            g.drawString(detail, 5, barY + 20 + 2 * lineHeight,
                    Graphics.LEFT | Graphics.TOP);
            // In long arithmetic, 250 done of 1000 gives 25%, and with barWidth 234 the filled bar
            // is 234 * 250 / 1000 = 58 pixels.
            long percentage = 100 * overallDone / overall;
            long time = System.currentTimeMillis() - startTime;
            g.drawString(new StringBuffer().append("T\u00f4\u0309ng hoa\u0300n tha\u0300nh:").append(
                    percentage).append("% th\u01a1\u0300i gian:").append(time).toString(),
                    5, barY + 22 + 3 * lineHeight, Graphics.LEFT | Graphics.TOP);
            g.setColor(0x55FF);
            g.fillRoundRect(3, barY + 3 + 2 * lineHeight, barWidth, 15, 5, 15);
            if (done > 0)
            {
                g.setColor(0xFFD700);
                g.fillRoundRect(3, barY + 3 + 2 * lineHeight, (int) (barWidth
                        * done / total), 15, 5, 15);
            }
            g.setColor(0x55FF);
            g.fillRoundRect(3, barY + 26 + 4 * lineHeight, barWidth, 15, 5, 15);
            if (overallDone > 0)
            {
                g.setColor(0xFFD700);
                g.fillRoundRect(3, barY + 26 + 4 * lineHeight, (int) (barWidth
                        * overallDone / overall), 15, 5, 15);
            }

        }
        else
        {
            g.drawString(title, 5, barY + 3, Graphics.LEFT | Graphics.TOP);
            g.drawString(new StringBuffer().append("Ho\u00e0n th\u00e0nh:").append(
                    100 * done / total).append("% th\u01a1\u0300i gian:").append(
                    System.currentTimeMillis() - startTime).toString(), 5,
                    barY + 6 + lineHeight, Graphics.LEFT | Graphics.TOP);
            g.setColor(0x55FF);
            g.fillRoundRect(3, barY + 8 + 2 * lineHeight, barWidth, 30, 5, 30);
            if (done > 0)
            {
                g.setColor(0xFFD700);
                g.fillRoundRect(3, barY + 8 + 2 * lineHeight, (int) (barWidth
                        * done / total), 30, 5, 30);
            }

        }
    }

    public void setTotal(long total)
    // -----------------------------
    {
        // Resets done but not overallDone, so full mode keeps counting overall progress across
        // items.
        this.total = total > 0 ? total : 1;
        done = 0;
    }

    public void setTitle(String title)
    // -----------------------
    {
        this.title = title;
    }

    private void setProgress(long done)
    // --------------------------------
    {
        // Progress never goes backwards, and it is clamped to total. After 300, an update of 200
        // is ignored; 1200 with total 1000 becomes 1000.
        if (done < this.done)
            return;
        if (done >= total)
            done = total;
        if (fullMode)
            overallDone += done - this.done;
        this.done = done;
        AppController.show.repaint();
    }

    public void setTitleAndProgress(String title, long done)
    // ------------------------------------------------------
    {
        this.title = title;
        setProgress(done);
    }

    public void setRemaining(long remaining)
    // --------------------------------------------
    {
        // With total 1000, a remaining count of 400 records 600 done.
        setProgress(total - remaining);
    }

    public void run()
    // --------------
    {
        while (running)
        {
            try
            {
                Thread.sleep(500);
                // Until a source is set, it only keeps waiting.
                if (source == null)
                    continue;
                setProgress(source.getProgress());
                // Polling continues only while source.next is set. Otherwise the loop ends after
                // this update, and exceptions just lead to the next round.
                if (source.next != null)
                    continue;
                break;
            }
            catch (Exception ignore)
            {}
        }
    }
}
