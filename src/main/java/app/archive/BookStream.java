package app.archive;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that keeps its position, so it can be polled for progress and moved forward to
 * an offset. next is the wrapped stream until close().
 */
public final class BookStream extends InputStream
{
    InputStream next;
    private long position;

    public BookStream(InputStream in)
    {
        next = in;
    }

    public int read() throws IOException
    {
        int b = next.read();
        if (b >= 0)
            position++;
        return b;
    }

    /**
     * Reads until len bytes are in or the stream ends.
     */
    public int read(byte[] b, int off, int len) throws IOException
    {
        int done = 0, n;
        while (done < len && (n = next.read(b, off + done, len - done)) > 0)
            done += n;
        position += done;
        return done == 0 && len > 0 ? -1 : done;
    }

    public long skip(long n) throws IOException
    {
        long done = 0, k;
        while (done < n && (k = next.skip(n - done)) > 0)
            done += k;
        position += done;
        while (done < n && read() >= 0)
            done++;
        return done;
    }

    /**
     * Only forward moves are possible.
     */
    public boolean seek(long pos) throws IOException
    {
        if (next == null || pos < position)
            return false;
        return skip(pos - position) == pos - position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public long getProgress()
    {
        return position;
    }

    public void close() throws IOException
    {
        if (next != null)
            next.close();
        next = null;
    }
}
