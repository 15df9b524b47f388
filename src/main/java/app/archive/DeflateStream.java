package app.archive;

/**
 * Compresses input into an optional ZLIB wrapper. The mode field holds a state plus flag bits.
 * BUSY is 16, FLUSHING is 16|4, FINISHING is 16|4|8 and FINISHED is 16|4|8|2, so adding a flag to
 * a state moves it to the next state.
 */
public final class DeflateStream {
	private PendingBuffer	pending;
	private DeflaterEngine	engine;
	private int				totalOut;

	private int				level;
	private boolean			noWrap;
	private int				mode;
	private static final int	IS_SETDICT		= 1;
	private static final int	IS_FLUSHING		= 4;
	private static final int	IS_FINISHING	= 8;

	private static final int	INIT_STATE		= 0;
	private static final int	BUSY_STATE		= 16;
	private static final int	FLUSHING_STATE	= 20;
	private static final int	FINISHING_STATE	= 28;
	private static final int	FINISHED_STATE	= 30;

	static {
		Static.regClass(18);
		cinitclone();
	}

	/**
	 * Creates a new deflater using the specified compression level. If
	 * 'noWrap' is true then the ZLIB header and checksum fields will not be
	 * written.
	 */
	public DeflateStream(int level, boolean noWrap) {
		this.pending = new PendingBuffer(65536);
		this.engine = new DeflaterEngine(pending);
		this.noWrap = noWrap;
		engine.setStrategy(0);
		setLevel(level);
		reset();
	}

	/**
	 * Resets the deflater. The compression level is kept.
	 */
	public final void reset() {
		mode = noWrap ? BUSY_STATE : INIT_STATE;
		totalOut = 0;
		pending.reset();
		engine.reset();
	}

	/**
	 * Gets the number of compressed bytes written so far.
	 */
	public final int getTotalOut() {
		return totalOut;
	}

	/**
	 * Flushes the current input block. Further calls to deflate() will produce
	 * enough output to inflate everything in the current input block.
	 */
	final void setSyncFlush() {
		mode |= IS_FLUSHING;
	}

	/**
	 * Finishes the deflater with the current input block.
	 */
	public final void finish() {
		mode |= IS_FLUSHING | IS_FINISHING;
	}

	/**
	 * Returns true if the stream is finished and all pending output was
	 * written.
	 */
	public final boolean isFinished() {
		return (mode == FINISHED_STATE) && pending.isFlushed();
	}

	/**
	 * Returns true if the stream needs you set input.
	 */
	public final boolean needsInput() {
		return engine.needsInput();
	}

	/**
	 * Sets the data which should be compressed next.
	 */
	public final void setInput(byte[] input, int off, int len) {
		engine.setInput(input, off, len);
	}

	/**
	 * Sets the compression level.
	 */
	public final void setLevel(int level) {
		if (this.level != level) {
			this.level = level;
			engine.setLevel(level);
		}
	}

	/**
	 * Deflates the pending data into the given output array.
	 * 
	 * If the output buffer is too small to hold all the available pending
	 * output, compression stops and deflate() has to be called again.
	 * 
	 * @param output
	 *            the buffer where they should be stored
	 * @param offset
	 *            the offset in buffer where storing starts
	 * @param origLen
	 *            the maximum number of bytes to output.
	 * @return the number of bytes stored.
	 */
	public final int deflate(byte[] output, int offset, int origLen) {
		int count, len = origLen;

		if (mode < BUSY_STATE) {
			/*
			 * Output header
			 */
			int level_flags = ((level - 1) >> 1);
			// Maps the level to the two-bit header level field. For example, level 6 gives (5 >>
			// 1) = 2. Level 0 gives -1 and level 9 gives 4, and both become 3.
			if (level_flags < 0 || level_flags > 3) {
				level_flags = 3;
			}
			// deflate method with a 32K window
			int header = 0x7800 | (level_flags << 6);
			if ((mode & IS_SETDICT) != 0) {
				header |= 0x20;
			}
			// Sets the check bits so that the header is a multiple of 31. For level 6 the header
			// is 0x7880 (30848), 30848 % 31 = 3, and 30848 + 28 = 0x789C.
			int mod31 = (31 - (header % 31));

			pending.writeShort((header + mod31));
			if ((mode & IS_SETDICT) != 0) {
				int adler = engine.getAdler();
				// The dictionary checksum goes into the header, and the checksum restarts so the
				// footer covers only the data.
				engine.resetChecksum();
				pending.writeShort(adler >> 16);
				pending.writeShort(adler & 0xffff);
			}

			// Keeps any flush or finish request made before the header was written.
			mode = BUSY_STATE | (mode & (IS_FLUSHING | IS_FINISHING));
		}
		for (;;) {
			count = pending.flushTo(output, offset, len);
			offset += count;
			// This counts bytes copied into the caller's output.
			totalOut += count;
			len -= count;
			// Returns once the caller's buffer is full or the stream has finished, so large output
			// takes several calls.
			if (len == 0 || mode == FINISHED_STATE) {
				return origLen - len;
			}

			if (!engine.step((mode & IS_FLUSHING) != 0, (mode & IS_FINISHING) != 0)) {
				if (mode == BUSY_STATE) {
					// We need more input now
					return origLen - len;
				} else if (mode == FLUSHING_STATE) {
					if (level != 0) {
						/*
						 * Pad with empty static blocks until all bits are
						 * flushed.
						 */
						int neededbits = 8 + ((-pending.getBitCount()) & 7);
						// Each empty static block is 10 bits. The loop pads to a byte boundary
						// plus at least 8 bits. For example, with 3 pending bits, neededbits = 8 +
						// 5 = 13, which takes two blocks (20 bits).
						while (neededbits > 0) {
							/* write a static tree block consisting solely of an
							 * EOF:
							 */
							pending.writeBits(2, 10);
							neededbits -= 10;
						}
					}
					// Dropping back to BUSY clears IS_FLUSHING, so each sync flush is done once.
					mode = BUSY_STATE;
				} else if (mode == FINISHING_STATE) {
					// The footer starts on a byte boundary and stores the checksum high half
					// first.
					pending.alignToByte();

					/* Compressed data is complete. Write footer information if
					 * required.
					 */
					if (!noWrap) {
						int adler = engine.getAdler();

						pending.writeShort(adler >> 16);
						pending.writeShort(adler & 0xffff);
					}
					mode = FINISHED_STATE;
				}
			}
		}
	}

	public static void cinitclone() {}

	public static void clears() {}
}
