package app.archive;

/**
 * Decodes raw bytes into a char buffer. Both decoders start writing at outStart, store the total
 * char count in the last slot of out and return the raw offset reached.
 */
public final class ByteCharDecoder {

	static { Static.regClass(26); cinitclone(); }

	/** Single-byte (7-bit) text. Stops at the first byte with the high bit set. */
	public static int decodeSingle(byte[] raw, int off, int len, char[] out, int outStart) {
		int end = off + len, pos = outStart;
		while (off < end && raw[off] >= 0) {
			out[pos++] = (char) raw[off++];
		}
		out[out.length - 1] = (char) pos;
		return off;
	}

	/**
	 * UTF-8. A sequence cut by the end of the chunk is left for the next chunk, unless the data
	 * ends there; a byte that cannot start or continue a sequence is taken as one char.
	 */
	public static int decodeMulti(byte[] raw, int off, int len, char[] out, int outStart) {
		int end = off + len, pos = outStart;
		while (off < end) {
			int b = raw[off] & 0xff, need = b >= 0xf0 ? 3 : b >= 0xe0 ? 2 : b >= 0xc0 ? 1 : 0;
			if (b >= 0xf8 || (b >= 0x80 && b < 0xc0)) {
				need = 0;
			}
			if (off + need >= end && need > 0) {
				if (end < raw.length) {
					break;
				}
				need = 0;
			}
			int c = need == 0 ? b : b & (0x3f >> need), i = 1;
			for (; i <= need && (raw[off + i] & 0xc0) == 0x80; i++) {
				c = (c << 6) | (raw[off + i] & 0x3f);
			}
			if (i <= need) {
				c = b;
				i = 1;
			}
			off += i;
			if (c >= 0x10000) {
				out[pos++] = (char) (0xd7c0 + (c >> 10));
				c = 0xdc00 | (c & 0x3ff);
			}
			out[pos++] = (char) c;
		}
		out[out.length - 1] = (char) pos;
		return off;
	}

	public static void cinitclone() {
	}

	public static void clears() {
	}
}
