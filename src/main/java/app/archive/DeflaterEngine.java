package app.archive;

import java.util.zip.Deflater;

/**
 * The block coder under DeflateStream: raw deflate of the input into the pending buffer, with an
 * Adler-32 of all input.
 */
final class DeflaterEngine
{
    private PendingBuffer pending;
    private Deflater deflater;
    private Checksum adler = new Checksum();
    private byte[] out = new byte[16384];
    private boolean finishing;

    static
    {
        Static.regClass(4);
        cinitclone();
    }

    DeflaterEngine(PendingBuffer pending)
    {
        this.pending = pending;
        deflater = new Deflater(0, true);
    }

    void setStrategy(int strategy)
    {
        deflater.setStrategy(strategy);
    }

    void setLevel(int level)
    {
        deflater.setLevel(level);
    }

    void reset()
    {
        deflater.reset();
        adler.adler = 1;
        finishing = false;
    }

    boolean needsInput()
    {
        return deflater.needsInput();
    }

    void setInput(byte[] input, int off, int len)
    {
        adler.update(input, off, len);
        deflater.setInput(input, off, len);
    }

    int getAdler()
    {
        return adler.adler;
    }

    void resetChecksum()
    {
        adler.adler = 1;
    }

    /**
     * Moves what the coder gives into the pending buffer; false when it gives nothing. A sync
     * flush ends on a byte boundary. When bits are left over from DeflateStream's padding blocks,
     * an empty stored block brings the stream back to a byte boundary first (LEN 0 and NLEN
     * 0xFFFF give the same bytes in either byte order).
     */
    boolean step(boolean flush, boolean finish)
    {
        if (finish && !finishing)
        {
            deflater.finish();
            finishing = true;
        }
        int mode = flush && !finish ? Deflater.SYNC_FLUSH : Deflater.NO_FLUSH;
        int n = deflater.deflate(out, 0, out.length, mode);
        // the first call after a change of level or strategy only applies it
        if (n == 0 && (n = deflater.deflate(out, 0, out.length, mode)) == 0)
            return false;
        if (pending.getBitCount() != 0)
        {
            pending.writeBits(0, 3);
            pending.alignToByte();
            pending.writeShort(0);
            pending.writeShort(0xFFFF);
        }
        pending.writeBytes(out, 0, n);
        return true;
    }

    public static void cinitclone()
    {}

    public static void clears()
    {}
}
