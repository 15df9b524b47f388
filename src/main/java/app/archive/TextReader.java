package app.archive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/** Text viewer that decodes a file chunk by chunk, wraps it into lines and can
 * scroll automatically. */
public final class TextReader extends BaseCanvas implements Runnable

{
	private int			charCount;														// Actual number of characters read
	private int			carry;																// The number of characters that do not fit in the Display ,they are left from last buffer
	private int			currentLine;														// The Current Line inside this page

	private int			dataOffset;														// The offset of the data from the start in raw data
	private int			byteOrder;														// The byte order (0 single byte, 1 little endian, 2 big endian, 3 multibyte)
	long				scrollDelay	= 150L;												// The scroll delay in milliseconds
	private char[]		charBuf;															// Buffer of characters after decoding
	private byte[]		rawData;															// The raw data read from file

	private int[]		lineStarts	= new int[900];										// The line positions inside the displaycharacters
	private int[]		lineLengths	= new int[900];										// The length of each line
	private int			topLine;															// Top of inside page
	private int			bufferSize;														// The size of the buffer of char[], used for loading and supplying to canvas
	private int			maxWidth;															// The maximum width of a line
	private String		fileName;															// The current file's name
	private OffsetTracker	progressTracker;													// The raw data offsets at which chunks were loaded
	private int			linesPerPage;														// Number of lines that can be displayed by the Display
	boolean				autoScroll	= false;												// Auto scrolling
	private Thread		scroller;															// The thread that scrolls, the one started last
	private boolean		showHeader	= true;												// When false a status line is drawn and one line less fits
	private TextMenu		optionsMenu;														// The options menu
	private Screen	previousScreen;													// The previous handler is used in case the user go back
	boolean				menuOpen	= false;
	private int			lineCount, lineHeight, lineEnd, lineStart;

	int					state;																// Display mode: 0 highlights while scrolling, 1 scrolls by page, 2 by line

	/** Opens the file with the given name.
	 * 
	 * @param name the file name */
	public TextReader(String name) {
		int size;
		try {
			// Files under 2 bytes, or any failure while opening, leave the reader with no data.
			if ((size = (int) FileStore.openConnection(name).fileSize()) < 2) {
				return;
			}
		} catch (Throwable e) {
			return;
		}
		fileName = name;
		BookStream cis = new BookStream(FileStore.openInputStream(name));
		try {
			// Only the first textBufferSize bytes of a larger file are loaded.
			if (size > SettingsForm.textBufferSize) {
				byte[] dataBuff = new byte[SettingsForm.textBufferSize];
				cis.read(dataBuff, 0, dataBuff.length);
				cis.close();
				loadData(dataBuff, true);
			} else {
				byte[] dataBuff = new byte[size];
				cis.read(dataBuff, 0, dataBuff.length);
				cis.close();
				loadData(dataBuff, false);
			}
		} catch (Throwable e) {
			try { cis.close(); } catch (Throwable x) { }
			d.chen.AppController.show.showNotice(e.toString());
		}
	}

	public TextReader(byte[] data, String name) {
		fileName = name;
		loadData(data, false);

	}

	private void loadData(byte[] data, boolean partial)
	{
		if (data == null || data.length < 2)
		{
			return;
		}
		optionsMenu = new TextMenu(this);

		rawData = data;
		// byte order marks: FF FE little endian, FE FF big endian
		if (rawData[0] == -1 && rawData[1] == -2)
		{
			// As signed bytes, -1 and -2 are 0xFF and 0xFE. If neither order matches, byteOrder
			// stays 0.
			byteOrder = 1;
		}
		else if (rawData[1] == -1 && rawData[0] == -2)
		{
			byteOrder = 2;
		}

		updateLineMetrics();

		// The decoders write the character count into the last slot of charBuf, so that slot never
		// holds text.
		bufferSize = SettingsForm.charBufferSize / 2;
		charBuf = new char[bufferSize];
		progressTracker = new OffsetTracker();
		lineCount = 0;
		carry = 0;
		refillBuffer();
		readProgress();
		state = 2;
		new Thread(this).start();
	}

	private void updateLineMetrics()
	{
		lineHeight = font.getHeight() + 2;
		// For example, a height of 320 with a 14-pixel font gives a lineHeight of 16 and 20 lines,
		// or 19 lines without the header.
		linesPerPage = BaseCanvas.height / lineHeight;
		if (!showHeader)
		{
			linesPerPage -= 1;
		}
	}

	private synchronized void refillBuffer()
	{
		if (rawData != null)
		{
			// The characters from the top line to the end of the old chunk are carried to the
			// front of the next chunk.
			carry = charCount - lineStarts[topLine];

			int length, len = rawData.length - dataOffset,
					room = bufferSize - 1 - carry;

			// A single remaining byte with its high bit set is not decoded on its own.
			if ((length = Math.min(len, room)) <= 0 || (length == 1 && rawData[dataOffset] < 0))
			{
				return;
			}
			// The line tables are rebuilt from zero for every chunk.
			topLine = lineCount = 0;
			// The recorded chunk offsets are what gets saved as progress on exit.
			progressTracker.record(dataOffset);

			if (carry > 0)
			{
				System.arraycopy(charBuf, charCount - carry, charBuf, 0, carry);
			}
			dataOffset = decodeChunk(length);
			maxWidth = BaseCanvas.width - 2;

			// the decoder stores the number of characters in the last slot
			int count = charBuf[charBuf.length - 1];

			int temp, start = temp = 0;

			// A '\n' ends a line and any following '\r' or '\n' are skipped, so blank lines
			// collapse. Other control characters become spaces.
			for (int i = 0; i < count; i++)
			{
				if (charBuf[i] == '\n')
				{
					charBuf[i] = ' ';
					wrapLines(start, i, true);
					temp = start = i + 1;
					// skip further line breaks
					while (temp < count && (charBuf[temp] == '\r' || charBuf[temp] == '\n'))
					{
						temp++;
					}
					i = (start = temp) - 1;
				}
				else if (charBuf[i] >= 0 && charBuf[i] < 32)
				{
					charBuf[i] = ' ';
				}
			}
			currentLine = 1;
			topLine = 0;
			charCount = count;
			// Trailing text without a newline is kept for the next chunk, and made into a line
			// when the data ends there.
			charBuf[charCount] = ' ';
			wrapLines(start, charCount, dataOffset == rawData.length);

			// The first load installs this reader and remembers the screen to return to.
			if (MessageCanvas.handler != this)
			{
				previousScreen = MessageCanvas.handler;
				MessageCanvas.handler = this;
			}
			d.chen.AppController.show.repaint();
		}
	}

	public final synchronized void paint()
	{
		Graphics g = BaseCanvas.graphics;
		g.setColor(ListPage.bgColor);
		g.fillRect(0, 0, BaseCanvas.width, BaseCanvas.height);
		g.setColor(ListPage.titleColor);
		if (!showHeader)
		{
			g.drawString(
					new StringBuffer().append("Hi\u1ec7n t\u1ea1i:").append(currentLine)
							.append(" T\u00f4\u0301c \u0111\u00f4\u0323:").append(scrollDelay)
							.append("T\u00f4\u0309ng:").append(lineCount).append("Quay la\u0323i")
							.toString(), 1, BaseCanvas.height - 1,
					Graphics.BOTTOM | Graphics.LEFT);
		}

		switch (state)
		{
		case 2:
			paintLines(g);
			break;
		case 1:
		case 3:
		case 4:
		case 5:
			paintLines(g);
			break;
		case 0:
			paintHighlighted(g);
			break;
		}

		if (menuOpen)
		{
			optionsMenu.paint(g);
			return;
		}
	}

	private void paintLines(Graphics graphics)
	{
		int lines, topLine = this.topLine;
		// Draws at most one page of lines. The anchor 20 is Graphics.TOP | Graphics.LEFT.
		lines = Math.min(lineCount, topLine + linesPerPage);
		for (int i = topLine; i < lines; i++)
		{
			graphics.drawChars(charBuf, lineStarts[i], lineLengths[i], 1,
					(i - topLine) * lineHeight + 2, 20);
		}
	}

	/**
	 * Draws whole lines until the remaining highlight width fits in one line. That last part is
	 * drawn in the highlight colour and sets currentLine.
	 */
	private synchronized void paintHighlighted(Graphics g)
	{
		int currentStartLine = lineStart, currentEndLine = lineEnd;

		int temp, span, i = topLine;
		while (i < lineCount)
		{
			span = lineStarts[i + 1] - lineStarts[i];
			if ((temp = currentEndLine - currentStartLine) <= span)
			{
				g.setColor(ListPage.highlightColor);
				g.drawChars(charBuf, lineStarts[i], temp, 1, (i - topLine)
						* lineHeight + 2, 20);
				currentLine = i + 1;
				return;
			}
			currentEndLine -= span;
			g.drawChars(charBuf, lineStarts[i], lineLengths[i], 1,
					(i - topLine) * lineHeight + 2, 20);

			i++;
		}
	}

	/** decodes it in the character buffer to be ready for displaying
	 * 
	 * @param length the length of the buffer */
	private int decodeChunk(int length)
	{
		while (true)
		{
			int low, count = dataOffset;
			switch (byteOrder)
			{
			case 0: // single byte
				count = ByteCharDecoder.decodeSingle(rawData, dataOffset, length, charBuf, carry);
				// Returns the raw offset reached. If decoding stops more than 3 bytes short, or
				// short of the end of the data, the text is decoded again as multibyte, and later
				// chunks stay multibyte.
				if (count < dataOffset + length - (dataOffset + length < rawData.length ? 3 : 0))
				{
					// stopped early: decode as multibyte instead
					byteOrder = 3;
					continue;
				}
				break;
			case 1: // little endian
				count = low = dataOffset;
				int pos = carry;
				count += length;
				// Only whole byte pairs are decoded. For example, 7 bytes give 3 characters, and
				// the odd byte is left for the next chunk.
				if ((count % 2) != 0)
				{
					count--;
				}
				while (count > low)
				{
					charBuf[pos++] = (char) ((0xff & rawData[low++]) | ((0xff & rawData[low++]) << 8));
				}
				// Stores the character count for refillBuffer to read.
				charBuf[charBuf.length - 1] = (char) pos;
				count = low;
				break;

			case 2: // big endian
				count = low = dataOffset;
				pos = carry;
				count += length;
				if ((count % 2) != 0)
				{
					count--;
				}
				while (count > low)
				{
					charBuf[pos++] = (char) (((0xff & rawData[low++]) << 8) | (0xff & rawData[low++]));
				}
				charBuf[charBuf.length - 1] = (char) pos;
				count = low;
				break;
			case 3: // multibyte
				count = ByteCharDecoder.decodeMulti(rawData, dataOffset, length, charBuf, carry);
				break;
			}
			return count;
		}
	}

	/** wraps a lines whose length exceeds the maximum
	 * 
	 * @param start The line start
	 * @param end The line end
	 * @param hasEnd Does this line have an end ? If true don't concatenate yet
	 *            to the next line */
	private void wrapLines(int start, int end, boolean hasEnd)
	{
		if (start >= end)
		{
			return;
		}
		if (charBuf[end] == ' ')
		{
			end--;
		}
		int currentLength, startPos
		;

		while (end >= start)
		{
			currentLength = 0;
			startPos = start;
			// Adds character widths up to maxWidth and backs off one character on overflow. An
			// unfinished short tail is not emitted.
			while (currentLength < maxWidth && start <= end)
			{
				currentLength += font.charWidth(charBuf[start++]);
			}
			if (currentLength >= maxWidth)
			{
				start--;
			}
			else if (!hasEnd)
			{
				break;
			}
			lineStarts[lineCount] = startPos;
			lineLengths[lineCount++] = start - startPos;

			// The tables grow by 500 when full so that lineCount stays a valid index.
			if (lineCount == lineStarts.length)
			{
				int[] line = new int[lineStarts.length + 500];
				int[] len = new int[line.length];
				System.arraycopy(lineStarts, 0, line, 0, lineCount);
				System.arraycopy(lineLengths, 0, len, 0, lineCount);
				lineStarts = line;
				lineLengths = len;
			}
			// the entry after the last line holds where a next line would start
			lineStarts[lineCount] = start;
		}
	}

	public final void pointerPressed(int x, int y)
	{
	}

	public final void keyRepeated(int key)
	{
		if (!menuOpen)
		{
			switch (key)
			{
			// Held keys change the delay by 30 ms, while single presses change it by 5 ms. The
			// delay never drops below 5 ms.
			case -4:
				scrollDelay += 30;
				break;
			case -3:
				scrollDelay -= 30;
				if (scrollDelay <= 0)
				{
					scrollDelay = 5;
				}
			}
			return;
		}
		// While the menu is open, a repeated key acts like a single press.
		keyPressed(key);
	}

	public final void keyPressed(int key)
	{
		switch (key)
		{
		case -7: // left soft key: close the menu or leave the reader
			if (menuOpen)
			{
				menuOpen = false;
				break;
			}
			autoScroll = false;
			rawData = null;
			charBuf = null;

			progressTracker.getLast();
			// Only the start offset of the last loaded chunk is saved, together with currentLine
			// and the delay.
			dataOffset = progressTracker.getLast();
			System.out.println(dataOffset);
			saveProgress(dataOffset);
			progressTracker = null;
			MessageCanvas.handler = previousScreen;
			autoScroll = false;

			System.gc();
			// falls through

		case 56: // next line on list
			nextLine();
			break;

		case -6: // right soft key: toggle the menu
			menuOpen = !menuOpen;
			break;

		case -5:
			if (menuOpen)
			{
				menuOpen = false;
				optionsMenu.select();
			}
			else
			{
				autoScroll ^= true;
				if (autoScroll)
				{
					new Thread(this).start();
				}
			}
			break;

		case -4:
			scrollDelay += 5;
			break;

		case -3:
			scrollDelay -= 5;
			if (scrollDelay <= 0)
			{
				scrollDelay = 5;
			}
			break;

		case -2:
			if (menuOpen)
			{
				optionsMenu.moveDown();
				break;
			}
			// The line height stays between 2 and twice the screen height, and the page size is
			// recomputed.
			if (lineHeight < BaseCanvas.height << 1)
			{
				lineHeight++;
			}
			linesPerPage = BaseCanvas.height / lineHeight;
			if (!showHeader)
			{
				linesPerPage -= 1;
			}
			break;

		case -1:
			if (menuOpen)
			{
				optionsMenu.moveUp();
				break;
			}
			if (lineHeight > 2)
			{
				lineHeight--;
			}
			linesPerPage = BaseCanvas.height / lineHeight;
			if (!showHeader)
			{
				linesPerPage -= 1;
			}
			break;

		case 50: // previous list line
			if (topLine > 0 && currentLine > 0)
			{
				topLine--;
				currentLine--;
				lineStart = lineStarts[topLine];
				lineEnd = lineStarts[topLine + 1];
			}
			break;

		case 52: // previous page on list
			if (topLine >= linesPerPage && currentLine >= linesPerPage)
			{
				topLine -= linesPerPage;
				currentLine -= linesPerPage;
			}
			else
			{
				lineStart = lineEnd = currentLine = topLine = 0;
			}
			lineStart = lineStarts[topLine];
			lineEnd = lineStarts[topLine + 1];
			break;

		case 54: // next page on list
			pageDown();
			break;
		}
		d.chen.AppController.show.repaint();
	}

	private void nextLine()
	{
		if (topLine < lineCount - 1)
		{
			topLine++;
			currentLine++;
			lineStart = lineStarts[topLine];
			lineEnd = lineStarts[topLine + 1];
		}
	}

	private void pageDown()
	{
		// Pages down only while more than one page plus a line remains.
		if (topLine < lineCount - linesPerPage - 1)
		{
			topLine += linesPerPage;
			currentLine += linesPerPage;
			lineStart = lineStarts[topLine];
			lineEnd = lineStarts[topLine + 1];
		}
	}

	public final void run()
	{
		long current = 0;
		// The thread started last takes over, so one started before it stops.
		scroller = Thread.currentThread();
		while (autoScroll && scroller == Thread.currentThread())
		{
			switch (state)
			{
			case 2:
				nextLine();
				break;
			case 1:
				pageDown();
				break;
			case 0:
				lineEnd++;
				// In mode 0 the highlight grows by one character each tick. Once it passes the
				// page, the view moves down, keeping one line in view.
				if (topLine < lineCount - linesPerPage && lineEnd > lineStarts[topLine + linesPerPage + 1])
				{
					topLine += linesPerPage - 1;

					lineStart = lineStarts[topLine];
					lineEnd = lineStarts[topLine + 1];
				}
				break;
			}

			try
			{
				// Time spent since the last wake is subtracted from the sleep. For example, with a
				// 150 ms delay and 40 ms of work, the thread sleeps 110 ms. The first sleep is 0.
				Thread.sleep(Math.max(0, scrollDelay
						- (System.currentTimeMillis() - current)));
			}
			catch (InterruptedException e)
			{
			}
			current = System.currentTimeMillis();

			// load the next chunk when the last page is reached
			if (lineCount - topLine <= linesPerPage)
			{
				refillBuffer();
			}
			d.chen.AppController.show.repaint();
		}
	}

	public final void toggleHeader()
	{
		showHeader = !showHeader;
		updateLineMetrics();
	}

	/** Goes back to the progress that saveProgress keeps for a file of this name. The chunks are
	 * decoded again, as scrolling line by line loads them, until the saved offset is the last one
	 * loaded. An offset beyond the loaded data belongs to another file, so the reader stays at the
	 * top. */
	private void readProgress()
	{
		String name = fileName.substring(fileName.lastIndexOf('/') + 1);
		try
		{
			RecordStore store = RecordStore.openRecordStore("chen.book", false);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			store.closeRecordStore();
			// a name that is not there ends in an EOFException
			while (!dis.readUTF().equals(name))
			{
				dis.readFully(new byte[12]);
			}
			int offset = dis.readInt(), line = dis.readInt(), delay = dis.readInt();
			if (offset < rawData.length)
			{
				for (int last = -1; progressTracker.getLast() < offset && last != dataOffset; refillBuffer())
				{
					last = dataOffset;
					topLine = Math.max(0, lineCount - linesPerPage);
				}
				topLine = line > 0 && line <= lineCount ? line - 1 : 0;
				currentLine = topLine + 1;
				scrollDelay = delay;
			}
		}
		catch (Exception e)
		{
		}
	}

	/** Saves the reading progress for the file to the record store
	 * 
	 * @param offset The start offset */
	private void saveProgress(int offset)
	{
		String name = fileName.
				substring(fileName.lastIndexOf('/') + 1);

		// Record 1 holds every book as a UTF name followed by three ints: offset, line and delay.
		// The name drops the path, so files with the same name share an entry.
		int line = currentLine, delay = (int) this.scrollDelay;
		try
		{
			RecordStore store = RecordStore.openRecordStore("chen.book", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// add the record or rewrite the old record
			if (store.getNextRecordID() < 2)
			{
				dos.writeUTF(name);
				dos.writeInt(offset);
				dos.writeInt(line);
				dos.writeInt(delay);

				dos.flush();
				store.addRecord(baos.toByteArray(), 0, baos.size());
			}
			else
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(1));
				DataInputStream dis = new DataInputStream(bais);
				// 12 bytes is the size of the three ints after each name.
				byte[] b = new byte[12];
				boolean updated = false;
				while (bais.available() > 0)
				{
					String storedName = dis.readUTF();
					dos.writeUTF(storedName);
					dis.readFully(b);
					if (storedName.equals(name))
					{
						dos.writeInt(offset);
						dos.writeInt(line);
						dos.writeInt(delay);
						updated = true;
					}
					else
					{
						dos.write(b);
					}
				}

				if (!updated)
				{
					dos.writeUTF(name);
					dos.writeInt(offset);
					dos.writeInt(line);
					dos.writeInt(delay);
				}

				dos.flush();
				store.setRecord(1, baos.toByteArray(), 0, baos.size());
				dis.close();
				bais.close();
			}

			store.closeRecordStore();
			dos.close();
			baos.reset();
			baos.close();
		}

		catch (Exception e)
		{
		}
	}
}
