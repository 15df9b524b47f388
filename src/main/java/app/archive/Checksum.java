/*
 * Keeps a running Adler-32 value in adler, folding each byte range passed to update into two sums
 * taken modulo 65521.
 */
package app.archive;

public final class Checksum  {

    public int adler = 1;

    public final void update(byte[] buf, int off, int len) {

        int s1 = adler & 0xffff;
        int s2 = adler >>> 16;
        while (len > 0) {
            int k = Math.min ( 3800, len);
            len -= k;
            while (--k >= 0) {
                s1 += buf[off++] & 0xff;
                s2 += s1;
            }
            s1 %= 65521;
            s2 %= 65521;
        }

        adler = (s2 << 16) | s1;
    }
}
