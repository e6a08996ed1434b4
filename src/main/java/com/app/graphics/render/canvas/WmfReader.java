/*
 * Reads little-endian values from a metafile stream for a subclass that plays its records, and
 * keeps two pieces of state those records share. bytesRemaining is a per-record budget: the
 * subclass sets it from the record's declared size, every read and skip here lowers it, and the
 * subclass checks it before allocating arrays and skips what is left at the end. objectTable maps
 * Integer keys to Style objects, filled with stock entries at construction and with created pens,
 * brushes and fonts afterwards. readDibBitmap and readLogFont build larger structures from these
 * primitive reads.
 */
package com.app.graphics.render.canvas;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import net.ixvelix.webdisk.utils.Log2;

/**
 * The WmfReader class reads data from a WMF file.
 * It provides methods for reading data specific to the Windows metafile
 * format.  This class is not thread safe.
 */
public abstract class WmfReader
	{
	/**
	 * Shared with the subclass, which sends every played record to it; it also makes the stock
	 * objects.
	 */
	Canvas2 renderer;
    	
	/**
	 * Keys are boxed ints; a deleted entry stays as a null value, which lookups and nextFreeIndex
	 * treat like a missing one.
	 */
	HashMap objectTable = new HashMap();

	// keys under which the stock objects are stored
	public static final int
	    STOCK_WHITE_BRUSH          = 0x80000000,
	    STOCK_LIGHT_GRAY_BRUSH     = 0x80000001,
	    STOCK_GRAY_BRUSH           = 0x80000002,
	    STOCK_NULL_BRUSH           = 0x80000005,
	    STOCK_BLACK_BRUSH          = 0x80000004,
	    STOCK_WHITE_PEN            = 0x80000006,
	    STOCK_NULL_PEN             = 0x80000008,
	    STOCK_BLACK_PEN            = 0x80000007,
	    STOCK_OEM_FIXED_FONT       = 0x8000000A,
	    STOCK_ANSI_FIXED_FONT      = 0x8000000B,
	    STOCK_ANSI_VAR_FONT        = 0x8000000C,
	    STOCK_ARIAL_FONT           = 0x8000000D,
	    STOCK_DEVICE_DEFAULT_FONT  = 0x8000000E,
	    STOCK_DEFAULT_PALETTE      = 0x8000000F,
	    STOCK_SYSTEM_FIXED_FONT    = 0x80000010,
	    STOCK_DEFAULT_GUI_FONT     = 0x80000011,
	    STOCK_SYSTEM_FONT_2        = 0x80000012,
	    STOCK_DEFAULT_FONT_2       = 0x80000013
	;

	private InputStream input;
 	/**
 	 * Can go negative when more is read than a record declared; getRemaining and its word and
 	 * dword forms report it as it is.
 	 */
 	private int bytesRemaining;

	protected WmfReader(InputStream input, Canvas2 renderer)
		{
		this.input = input;
		this.renderer = renderer;
		// Runs after renderer is assigned, since the renderer makes every stock object.
		initStockObjects();
		}

	/**
	 * Only nine keys get entries: five brushes through newPen(style, color, hatch), three pens
	 * through newBrush(style, width, color), and the font under STOCK_ARIAL_FONT; looking up any
	 * other STOCK_ key returns null.
	 */
	private void initStockObjects()
		{
        final String defaultFace = "Arial";

		putObject(renderer.newPen(0, 0xFFFFFF, 0), WmfReader.STOCK_WHITE_BRUSH);
		putObject(renderer.newPen(0, 0xC0C0C0, 0), WmfReader.STOCK_LIGHT_GRAY_BRUSH);
		putObject(renderer.newPen(0, 0x808080, 0), WmfReader.STOCK_GRAY_BRUSH);
		putObject(renderer.newPen(0, 0x000000, 0), WmfReader.STOCK_BLACK_BRUSH);
		putObject(renderer.newPen(1, 0x000000, 0), WmfReader.STOCK_NULL_BRUSH);
		
		putObject(renderer.newBrush(0, 1, 0xFFFFFF), WmfReader.STOCK_WHITE_PEN);
		putObject(renderer.newBrush(0, 1, 0x000000), WmfReader.STOCK_BLACK_PEN);
		putObject(renderer.newBrush(5, 0, 0x000000), WmfReader.STOCK_NULL_PEN);
		
		putObject(renderer.newTextStyle(-14, 0, 0, 0, 200, defaultFace, false, false, false, 0, 4, 0), WmfReader.STOCK_ARIAL_FONT);
		}

	protected float readFloat()
		throws IOException
		{
		// The four little-endian bytes are taken as the bit pattern of an IEEE 754 float, not
		// converted as a number.
		int value = readInt();
		float ret=0f;
		try {
		ret = Float.intBitsToFloat(value);
		} catch (Exception ex) { Log2.log("READFLOAT", ex.getMessage()); }
		return ret;
		}

	protected int getRemaining()
		{
		return bytesRemaining;
		}

	protected int putObject(Object value, int key)
		{
		// The value is cast to Style, so any other type fails with ClassCastException; the key is
		// stored boxed as an Integer.
		objectTable.size();
		objectTable.put(key, (Style)value);
		return key;
		}

	/** The lowest object-table index not in use, where WMF puts each created object. */
	protected int nextFreeIndex()
		{
		// Scans upward from 0: with entries at 0 and 2, or with slot 1 holding null after a
		// deletion, it returns 1. The negative stock keys are never reached.
		int i = 0;
		while (objectTable.get(i) != null)
			i++;
		return i;
		}

	protected DibImage readDibBitmap()
		throws IOException
		{
		return readDibBitmap(0);
		}

	/**
	 * size is the byte distance from the header start to the pixel bits, or 0 when the bits follow
	 * the color table directly; each field read subtracts from it, and any positive remainder is
	 * skipped before the bits.
	 */
	protected DibImage readDibBitmap(int size)
		throws IOException
		{
		int bmpSize              = readInt(); size -= 4;
		// Only a 40-byte header with one plane is accepted.
		if (bmpSize != 40) throw new IOException("Problem with BITMAPINFOHEADER");
		int bmpWidth             = readInt(); size -= 4;
		int bmpHeight            = readInt(); size -= 4;
		int bmpPlanes            = readShort(); size -= 2;
		if (bmpPlanes != 1) throw new IOException("Problem with BITMAPINFOHEADER");
		short bmpBitCount        = readShort(); size -= 2;
		int bmpCompression       = readInt(); size -= 4;
		int bmpSizeImage         = readInt(); size -= 4;
		if (bmpSizeImage == 0) // no image size given: compute it from the row size
			bmpSizeImage         = (bmpBitCount * bmpWidth + 31) / 32 * 4 * Math.abs(bmpHeight);
		readInt(); size -= 4; // x pixels per meter
		readInt(); size -= 4; // y pixels per meter
		int bmpClrUsed           = readInt(); size -= 4;
		readInt(); size -= 4; // important colors

		int[] colors = null;
		// An 8-bit bitmap with no color count gets 1 << 8 = 256 entries; deeper bitmaps with a
		// count of 0 get no table.
		if (bmpClrUsed == 0 && bmpBitCount <= 8) bmpClrUsed = 1 << bmpBitCount;
		// The table, and then the bits, are checked against the budget before their arrays are
		// allocated.
		if (bmpClrUsed < 0 || bmpClrUsed > getRemainingDwords())
			throw new IOException("Problem with BITMAPINFOHEADER");
		if (bmpClrUsed > 0) 
			{
			colors = new int[bmpClrUsed];
			for (int i = 0 ; i < colors.length ; i++) 
				{
				colors[i] = readInt() & 0xFFFFFF; // RGBQUAD: already 0xRRGGBB
				size -= 4;
				}
			}
		if (bmpSizeImage < 0 || bmpSizeImage > getRemaining())
			throw new IOException("Problem with BITMAPINFOHEADER");
		byte[] image = new byte[bmpSizeImage];

		// When called without a size, the counter is negative here and nothing is skipped.
		if (size > 0)
			skipBytes(size);
		readFully(image);

		return new DibImage(
			bmpWidth, 
			bmpHeight, 
			bmpBitCount, 
			bmpCompression, 
			image,
			colors);
		}

	protected LogFont readLogFont()
		throws IOException
		{
		// Reads ten ints, then up to faceNameLength UTF-16 units of name, stopping early at a zero
		// unit, which is itself consumed.
		LogFont value = new LogFont(this);

		value.height               = readInt();
		value.width                = readInt();
		value.faceNameLength       = readInt();
		value.escapement           = readInt();
		value.orientation          = readInt();
		value.weight               = readInt();
		value.italic               = readInt();
		value.underline            = readInt();
		value.strikeOut            = readInt();
		value.charSet              = readInt();

		StringBuffer buf = new StringBuffer();

		for (int cnt = value.faceNameLength ; cnt > 0 ; )
			{
			cnt--;

			char ch = (char)readShort();
			if (ch == 0)
				break;

			buf.append(ch);
			}

		value.faceName = buf.toString();

		return value;
		}


	/**
	 * Reads a little-endian 16 bit value from the data stream.
	 *
	 * @return     a 16 bit value from the data stream.
	 * @exception  EOFException if end of file is reached.
	 * @exception  IOException  if an I/O error occurs.
	 */
	protected short readShort()
		throws IOException
		{
		int a;

		a = input.read();
		if (a < 0)
			throw new EOFException();

		int b = input.read();
		if (b < 0)
			throw new EOFException();

		bytesRemaining -= 2;

		// The low byte comes first; shifting the high byte up and casting to short keeps its sign,
		// so the bytes 0xFE 0xFF give -2.
		return (short)((a & 0xff) | (b << 8));
		}

	protected void setRemaining(int len)
		{
		bytesRemaining = len;
		}

	protected void readFully(byte[] buf)
		throws IOException
		{
		readFully(buf, 0, buf.length);
		}

	protected void readFully(byte[] buf, int offset, int len)
		throws IOException
		{
		// read may return fewer bytes than asked, so the loop repeats until the range is full; the
		// end of the stream throws a plain IOException rather than EOFException, so processRecord
		// does not treat it as the end of the file.
		for ( ; offset < len ; )
			{
			int ret = input.read(buf, offset, len - offset);
			if (ret <= 0)
				throw new IOException("not enough data");
	
			offset += ret;
			}

		// The budget drops by the whole len once the loop has finished.
		bytesRemaining -= len;
		}

	public abstract boolean processRecord()
		throws IOException;

	protected int getRemainingWords()
		{
		// Integer division drops an odd last byte: a 5-byte budget reports 2 words.
		return bytesRemaining / 2;
		}

	protected void skipRemaining()
		throws IOException
		{
		// Nothing is skipped when the budget is zero or negative.
		if (bytesRemaining > 0)
			skipBytes(bytesRemaining);
		}

	protected void setRemainingWords(int len)
		{
		bytesRemaining = 2 * len;
		}

	protected boolean readBoolean()
		throws IOException
		{
		// Compares a single byte with 1, with no end-of-stream check.
		boolean value = input.read() == 1;
		bytesRemaining--;
		return value;
		}

	protected int getRemainingDwords()
		{
		return bytesRemaining / 4;
		}

	protected void close()
		throws IOException
		{
		input.close();
		}

	protected void skipBytes(int n)
		throws IOException
		{
		for (long left = n; left > 0; )
			{
			// skip can move zero bytes even when the stream has not ended; reading one byte tells
			// the two cases apart and throws EOFException only at the real end.
			long skipped = input.skip(left);
			if (skipped <= 0)
				{
				if (input.read() < 0)
					throw new EOFException();
				skipped = 1;
				}
			left -= skipped;
			}

		bytesRemaining -= n;
		}

	protected int readByte()
		throws IOException
		{
		// Returns -1 at the end of the stream rather than throwing, while still lowering the
		// budget.
		int ret = input.read();
		bytesRemaining--;
		return ret;
		}

	protected void skipWords(int n)
		throws IOException
		{
		skipBytes(n * 2);
		}

	protected int readInt()
		throws IOException
		{
		int a, b, c, d;

		a = input.read();
		if (a < 0)
			throw new EOFException();

		b = input.read();
		if (b < 0)
			throw new EOFException();

		c = input.read();
		if (c < 0)
			throw new EOFException();

		d = input.read();
		if (d < 0)
			throw new EOFException();

		bytesRemaining -= 4;

		// Assembles the four bytes low byte first, so 0x01 0x02 0x03 0x04 gives 0x04030201.
		return (a & 0xff)
			| ((b & 0xff) << 8)
			| ((c & 0xff) << 16)
			| ((d & 0xff) << 24);
		}

	protected void skipDwords(int n)
		throws IOException
		{
		skipBytes(n * 4);
		}

	protected int readColor()
		throws IOException
		{
		// The stored color has red in the low byte and blue in the third; this swaps them into
		// 0xRRGGBB and drops the top byte, so 0x00332211 becomes 0x112233.
		int value = readInt();
		return (value >> 16 & 0xff)
			| ((value & 0xff) << 16)
			| ((value >> 8 & 0xff) << 8);
		}
	}
