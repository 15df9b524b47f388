/*
 * Passes every write, flush and close through to another stream and keeps a running count of the
 * bytes written.
 */
package app.archive;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps an OutputStream and counts the bytes written through it.
 */
public final class OutputWrapper extends OutputStream
{
    private OutputStream out;
    int written;

    public OutputWrapper(OutputStream out)
    {
        this.out = out;
    }

    public void write(int b) throws IOException
    {
        out.write(b);
        written++;
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        out.write(b, off, len);
        // len is only added after the inner write returns, so a write that throws is not counted.
        written += len;
    }

    public void flush() throws IOException
    {
        out.flush();
    }

    public void close() throws IOException
    {
        out.close();
    }
}
