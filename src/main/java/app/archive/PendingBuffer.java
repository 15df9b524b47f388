package app.archive;

/**
 * Output of the deflater before it is copied out: whole bytes plus up to 7 bits not yet a byte.
 * Bits go in from the low end, as deflate packs them; writeShort puts the high byte first.
 */
final class PendingBuffer
{
    private byte[] buf;
    private int start, end, bits, bitCount;

    PendingBuffer(int size)
    {
        buf = new byte[size];
    }

    void reset()
    {
        start = end = bits = bitCount = 0;
    }

    void writeShort(int s)
    {
        buf[end++] = (byte) (s >> 8);
        buf[end++] = (byte) s;
    }

    void writeBytes(byte[] b, int off, int len)
    {
        System.arraycopy(b, off, buf, end, len);
        end += len;
    }

    void writeBits(int b, int count)
    {
        bits |= b << bitCount;
        bitCount += count;
        while (bitCount >= 8)
        {
            buf[end++] = (byte) bits;
            bits >>>= 8;
            bitCount -= 8;
        }
    }

    void alignToByte()
    {
        if (bitCount > 0)
            buf[end++] = (byte) bits;
        bits = bitCount = 0;
    }

    int getBitCount()
    {
        return bitCount;
    }

    boolean isFlushed()
    {
        return end == 0;
    }

    int flushTo(byte[] out, int off, int len)
    {
        if (len > end - start)
            len = end - start;
        System.arraycopy(buf, start, out, off, len);
        start += len;
        if (start == end)
            start = end = 0;
        return len;
    }
}
