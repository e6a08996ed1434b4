/*
 * Plays a Windows metafile or enhanced metafile from a stream onto a Canvas2 renderer. The
 * constructor reads the header, which picks WMF or EMF mode and may give the renderer its bounds;
 * play then calls processRecord until it returns false, then closes the stream. Each record sets
 * the inherited byte budget from its declared size, reads its parameters with the WmfReader
 * helpers, calls the matching renderer method, and skips whatever it left unread, so the next
 * record starts on its boundary. Created pens, brushes and fonts go into the shared object table,
 * where selection and deletion records later find them by index.
 */
package com.app.graphics.render.canvas;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class WmfPlayer
	extends WmfReader
	{
	/**
	 * WMF function codes, compared against the 16-bit function field that readFunctionCode returns
	 * for each record.
	 */
	private static final int
		SET_POLY_FILL_MODE         = 0x0106,
		RESET_DC                   = 0x0127,
		SELECT_OBJECT              = 0x012D,
		SET_TEXT_ALIGN             = 0x012E,
		DELETE_OBJECT              = 0x01F0,
		SET_BK_COLOR               = 0x0201,
		SET_TEXT_COLOR             = 0x0209,
		SET_WINDOW_ORG             = 0x020B,
		SET_WINDOW_EXT             = 0x020C,
		LINE_TO                    = 0x0213,
		MOVE_TO                    = 0x0214,
		CREATE_PEN                 = 0x02FA,
		CREATE_FONT                = 0x02FB,
		CREATE_BRUSH               = 0x02FC,
		POLYGON                    = 0x0324,
		POLYLINE                   = 0x0325,
		ELLIPSE                    = 0x0418,
		RECTANGLE                  = 0x041B,
		POLY_POLYLINE              = 0x0538,
		EXT_TEXT_OUT               = 0x0A32,
		DIB_STRETCH_BLT            = 0x0B41,
		STRETCH_DIB                = 0x0F43;

	/**
	 * The values of the first four input bytes that readHeader accepts; any other value fails
	 * construction.
	 */
	public static final int
         PLACEABLE_HEADER_KEY       = 0x9AC6CDD7,
         MEMORY_HEADER_KEY          = 0x00090001,
         DISK_HEADER_KEY            = 0x00090002,
         EMF_HEADER_KEY             = 0x00000001;

	/** EMF record types played by processEmfRecord. */
	private static final int
		EMR_POLYGON                = 3,
		EMR_POLYLINE               = 4,
		EMR_SETWINDOWEXTEX         = 9,
		EMR_SETWINDOWORGEX         = 10,
		EMR_SETVIEWPORTEXTEX       = 11,
		EMR_SETVIEWPORTORGEX       = 12,
		EMR_EOF                    = 14,
		EMR_SETMAPMODE             = 17,
		EMR_SETBKMODE              = 18,
		EMR_SETPOLYFILLMODE        = 19,
		EMR_SETROP2                = 20,
		EMR_SETTEXTALIGN           = 22,
		EMR_SETTEXTCOLOR           = 24,
		EMR_SETBKCOLOR             = 25,
		EMR_MOVETOEX               = 27,
		EMR_SAVEDC                 = 33,
		EMR_RESTOREDC              = 34,
		EMR_SELECTOBJECT           = 37,
		EMR_CREATEPEN              = 38,
		EMR_CREATEBRUSHINDIRECT    = 39,
		EMR_DELETEOBJECT           = 40,
		EMR_ELLIPSE                = 42,
		EMR_RECTANGLE              = 43,
		EMR_LINETO                 = 54,
		EMR_STRETCHDIBITS          = 81,
		EMR_EXTCREATEFONTINDIRECTW = 82,
		EMR_EXTTEXTOUTW            = 84,
		EMR_POLYGON16              = 86,
		EMR_POLYLINE16             = 87,
		EMR_POLYPOLYLINE16         = 90,
		EMR_POLYPOLYGON16          = 91,
		EMR_EXTCREATEPEN           = 95;

	/** Set by readHeader when the input is an enhanced metafile. */
	private boolean emf;

	/**
	 * More WMF function codes handled by processRecord; END_META is bound to saveState there, and
	 * playback ends on a function code of 0 instead.
	 */
	private static final int
         END_META                   = 0x001E,
         SET_BK_MODE                = 0x0102,
         SET_MAP_MODE               = 0x0103,
         SET_ROP2                   = 0x0104,
         SET_STRETCH_MODE           = 0x0105;


	/**
	 * Constructs a new WmfPlayer which will read from the
	 * specified InputStream, and reads the file header.
	 *
	 * @param    in  an InputStream that will produce the metafile data.
	 * @param    renderer  the object that the records are played on.
	 * @exception  IOException if the header is not in the required
	 *                 format or an I/O error occurs.
	 */
	public WmfPlayer(InputStream in, Canvas2 renderer)
		throws IOException
		{
		// The superclass stores the stream and renderer and fills the object table with stock
		// objects before any header byte is read.
		super(in, renderer);
		// The header is read here, so a new player is already positioned at the first record, and
		// an unknown key makes construction fail with an IOException.
		readHeader();
		}

	/**
	 * Reads the first four bytes as a key and consumes the rest of the header according to it,
	 * leaving the stream at the first record; only the placeable and EMF forms pass bounds to the
	 * renderer.
	 */
	private void readHeader()
		throws IOException
		{
		int magic = readInt();

		if (magic == WmfPlayer.PLACEABLE_HEADER_KEY)
			{
			// The two bytes between the key and the bounds are read and discarded.
			readShort();
			short left    = readShort();
			short top     = readShort();
			short right   = readShort();
			short bottom  = readShort();

			// The bounds reach the renderer before any record is played.
			renderer.setBounds(left, top, right, bottom);

			// Thirteen more words lie between the bounds and the first record; they are skipped
			// unread.
			skipWords(13);
			}
		else if (magic == WmfPlayer.MEMORY_HEADER_KEY || magic == WmfPlayer.DISK_HEADER_KEY)
			{
			// The four-byte key already covered the first two words of this header, so skipping
			// seven more words (nine in all, 18 bytes) reaches the first record.
			skipWords(7);
			}
		else if (magic == WmfPlayer.EMF_HEADER_KEY)
			{
			// EMR_HEADER: size, then the bounds in device units; the rest is skipped
			int size = readInt();
			int left = readInt();
			int top = readInt();
			int right = readInt();
			int bottom = readInt();
			renderer.setBounds(left, top, right, bottom);
			// The type, size and four bound ints make 24 bytes, so size - 24 is the rest of the
			// header record; for a header of size 108 this skips 84 bytes.
			skipBytes(size - 24);
			// From now on processRecord hands every record to processEmfRecord.
			emf = true;
			}
		else
			throw new IOException("Invalid file format");
		}

	/**
	 * Reads a WMF record prefix: a 32-bit size in words that counts the prefix itself, and a
	 * 16-bit function code masked so codes above 0x7FFF stay positive. The 4-byte size and 2-byte
	 * code make three words, so size - 3 words are left for parameters; a record of size 5 leaves
	 * 2 words (4 bytes). The budget is set after the prefix is read, so the prefix reads do not
	 * reduce it.
	 */
	private int readFunctionCode()
		throws IOException
		{
		int size = readInt();					// record size in words

		int functionCode = readShort() & 0xFFFF;
		setRemainingWords(size - 3);

		return functionCode;
		}

	/**
	 * Plays the records in order until processRecord reports the end, then closes the stream; an
	 * IOException thrown by a record propagates out of play.
	 */
	public void play()
	throws IOException
	{
	    boolean working = true;
        while(working) {
            working = processRecord();
        }
        close();
	}

	/**
	 * Reads one record and plays it on the renderer.
	 *
	 * @return false at the end of the metafile or of the input
	 * @exception  IOException if an I/O error occurred or a record is invalid.
	 */
	@Override
	public boolean processRecord()
        throws IOException
        {
        // EMF input goes entirely to the EMF parser; the WMF switch below never sees it.
        if (emf)
            return processEmfRecord();
        try
            {
            // Reading the function code also sets the byte budget that the size checks in each
            // case below test.
            int functionCode = readFunctionCode();
            switch (functionCode)
                {
                // A function code of zero marks the end of the record stream and stops playback
                // without skipping anything.
                case 0:
                    // end of the metafile
                    return false;
                case WmfPlayer.END_META:
                    // The record with code END_META pushes the renderer state with saveState, and
                    // playback goes on.
                    renderer.saveState();
                    break;

                case WmfPlayer.SET_BK_MODE:
                    // getRemaining counts bytes, so any positive budget lets the one-short
                    // parameter be read.
                    if (getRemaining() <= 0)
                        throw new IOException("Problem in SETBKMODE");
                    renderer.setBkMode(readShort());
                    break;

                case WmfPlayer.SET_MAP_MODE:
                    if (getRemaining() <= 0)
                        throw new IOException("Problem in SETMAPMODE");
                    renderer.setMapMode(readShort());
                    break;

                case WmfPlayer.SET_ROP2:
                    if (getRemaining() <= 0)
                        throw new IOException("Problem in SETROP2");
                    renderer.setRop2(readShort());
                    break;

                case WmfPlayer.SET_POLY_FILL_MODE:
                    if (getRemaining() <= 0)
                        throw new IOException("Problem in SETPOLYFILLMODE");
                    renderer.setPolyFillMode(readShort());
                    break;

                case WmfPlayer.RESET_DC:
                    // The RESET_DC code pops the renderer state with restoreState; any parameters
                    // the record has are skipped after the switch.
                    renderer.restoreState();
                    break;
                
                case WmfPlayer.SELECT_OBJECT:
                    if (getRemaining() <= 0)
                        throw new IOException("Problem in SELECTOBJECT");
    
                    // The index is cast to int so it boxes to Integer, the key type putObject
                    // stores; a boxed Short would never match. An index with no entry gives null,
                    // which is passed to setStyle as is.
                    short idRecord = readShort();
                    Style style = (Style)objectTable.get((int)idRecord);
                    renderer.setStyle(style);
                    break;
                
                case WmfPlayer.SET_TEXT_ALIGN:
                    if (getRemaining() <= 0)
                        throw new IOException("Problem in SETTEXTALIGN");
                    // The SET_TEXT_ALIGN value is handed to setCompositeMode.
                    short mode = readShort();
                    renderer.setCompositeMode(mode);
                    break;
                
                case WmfPlayer.DELETE_OBJECT:
                    if (getRemaining() <= 0)
                        throw new IOException("Problem in DELETEOBJECT");
                    // The short widens to int, giving the same Integer key as in SELECT_OBJECT.
                    int n = readShort();
                    Style obj = (Style)objectTable.get(n);
                    if (obj != null)
                        {
                        // A live object is taken off the renderer first and then has apply called
                        // on it.
                        renderer.removeStyle(obj);
                        obj.apply();
                        }
                    // The slot keeps its key with a null value, which nextFreeIndex treats as
                    // free, so the next created object reuses this index.
                    objectTable.put(n, null);
                    break;
                
                case WmfPlayer.POLYGON:
                    if (getRemainingWords() < 2)
                        throw new IOException("Problem in POLYGON");
                    // The first parameter counts points, and each point is an x and a y short, so
                    // a count of 3 gives 6 coordinates, all of which must fit in the remaining
                    // words; a negative count fails the check.
                    int length = readShort() * 2;
                    if (length < 0 || length > getRemainingWords())
                        throw new IOException("Problem in POLYGON");
                    
                    int iCoords[] = new int[length];
                    for (int i = 0 ; i < length ; i++)
                        {
                        iCoords[i] = readShort();
                        }
                    // Polygon coordinates go to drawCoords as a flat run of x,y pairs starting at
                    // offset 0.
                    renderer.drawCoords(iCoords, 0, length);

                    break;
                case WmfPlayer.POLYLINE:
                    if (getRemainingWords() < 2)
                        throw new IOException("Problem in POLYLINE");
                    length = readShort() * 2;
                    if (length < 0 || length > getRemainingWords())
                        throw new IOException("Problem in POLYLINE");
                
                    iCoords = new int[length];
                    for (int i = 0 ; i < length ; i++)
                        {
                        iCoords[i] = readShort();
                        }

                    // POLYLINE reads the same layout as POLYGON but draws with drawPoints.
                    renderer.drawPoints(iCoords, 0, length);
                    break;
                
                case WmfPlayer.POLY_POLYLINE:
                    if (getRemainingWords() < 2)
                        throw new IOException("Problem in POLYPOLYLINE");
                    // Here the first short is the number of polylines; the point count of each
                    // follows, and then all the coordinates.
                    length = readShort();
                    if (length < 0 || length > getRemainingWords())
                        throw new IOException("Problem in POLYPOLYLINE");
                
                    int aPolyCounts[] = new int[length];
                    int pointCount = 0;
                    for (int i = 0 ; i < length ; i++)
                        {
                        short count = readShort();
                        // Negative counts are rejected so the running total stays a true number of
                        // points.
                        if (count < 0)
                            throw new IOException("Problem in POLYPOLYLINE");
                        pointCount += count;
                        aPolyCounts[i] = count;
                        }
                    // Every point needs two words; counts of 3 and 2 give 5 points and need at
                    // least 10 remaining words.
                    if (pointCount > getRemainingWords() / 2)
                        throw new IOException("Problem in POLYPOLYLINE");
                    length = 2 * pointCount;
                    iCoords = new int[length];
                    for (int i = 0 ; i < length ; i++)
                        iCoords[i] = readShort();
                
                    // The per-polyline counts and the flat coordinate array go together to
                    // transformPoints, the coordinates of each polyline following one another in
                    // count order.
                    renderer.transformPoints(aPolyCounts, iCoords);
                    break;
                
                case WmfPlayer.ELLIPSE:
                    if (getRemainingWords() < 4)
                        throw new IOException("Problem in ELLIPSE");
                    // The record stores the corners last-first: y1, x1, y0 and x0 are read in that
                    // order and passed to strokeRect as x0, y0, x1, y1.
                    short y1 = readShort();
                    short x1 = readShort();
                    short y0 = readShort();
                    short x0 = readShort();
                    
                    renderer.strokeRect(x0, y0, x1, y1);
                    break;
                
                case WmfPlayer.RECTANGLE:
                    if (getRemainingWords() < 4)
                        throw new IOException("Problem in RECTANGLE");
                    y1 = readShort();
                    x1 = readShort();
                    y0 = readShort();
                    x0 = readShort();

                    // RECTANGLE uses the same reversed corner order as ELLIPSE and passes the
                    // corners to clipRect.
                    renderer.clipRect(x0, y0, x1, y1);
                    break;
                
                case WmfPlayer.SET_BK_COLOR:
                    if (getRemainingWords() < 2)
                        throw new IOException("Problem in SETBKCOLOR");
                    // The background color, turned into 0xRRGGBB by readColor, is passed to
                    // setLineWidth.
                    renderer.setLineWidth(readColor());
                    break;
                case WmfPlayer.SET_TEXT_COLOR:
                    if (getRemainingWords() < 2)
                        throw new IOException("Problem in SETTEXTCOLOR");
                    // The text color, turned into 0xRRGGBB by readColor, is passed to setAlpha.
                    renderer.setAlpha(readColor());
                    break;

                case WmfPlayer.SET_WINDOW_ORG:
                    if (getRemainingWords() < 2)
                        throw new IOException("Problem in SETWINDOWORG");
                    // As with the corners, y comes before x in the record.
                    y1 = readShort();
                    x1 = readShort();
                    renderer.setWindowOrg(x1, y1);
                    break;

                case WmfPlayer.SET_WINDOW_EXT:
                    if (getRemainingWords() < 2)
                        throw new IOException("Problem in SETWINDOWEXT");
                    y1 = readShort();
                    x1 = readShort();
                    renderer.setWindowExt(x1, y1);
                    break;
                
                case WmfPlayer.MOVE_TO:
                    if (getRemainingWords() < 2)
                        throw new IOException("Problem in MOVETO");
                    y1 = readShort();
                    x1 = readShort();
                    // The point reaches moveTo with x first, after the y-first read.
                    renderer.moveTo(x1, y1);

                    break;
                
                case WmfPlayer.LINE_TO:
                    if (getRemainingWords() < 2)
                        throw new IOException("Problem in LINETO");
                    y1 = readShort();
                    x1 = readShort();
                    // LINE_TO uses the same y-then-x layout as MOVE_TO.
                    renderer.lineTo(x1, y1);
                    break;
                
                case WmfPlayer.STRETCH_DIB:
                    skipWords(3); // 6 bytes
                    // The eight shorts are read in record order and passed to draw in reverse, so
                    // the last one read, srcH, becomes its second argument.
                    short contentX = readShort();
                    short contentY = readShort();
                    short contentW = readShort();
                    short contentH = readShort();
                    short srcX     = readShort();
                    short srcY     = readShort();
                    short srcW     = readShort();
                    short srcH     = readShort();

                    // The bitmap header, color table and bits follow the shorts; readDibBitmap
                    // without a size expects the bits right after the color table.
                    DibImage map = readDibBitmap();
                	renderer.draw(map, srcH, srcW, srcY, srcX, 
                			contentH, contentW, contentY, contentX);
                    break;
                
                case WmfPlayer.DIB_STRETCH_BLT:
                    readInt(); // raster operation, not used
                    // From here on the layout and the call to draw match STRETCH_DIB.
                    contentX = readShort();
                    contentY = readShort();
                    contentW = readShort();
                    contentH = readShort();
                    srcX     = readShort();
                    srcY     = readShort();
                    srcW     = readShort();
                    srcH     = readShort();

                    map = readDibBitmap();
                    renderer.draw(map, srcH, srcW, srcY, srcX, 
                            contentH, contentW, contentY, contentX);
                    break;
                
                case WmfPlayer.CREATE_FONT:
                	{
                    // Ten words cover the five shorts below plus a tail of at least ten bytes, so
                    // tail bytes 0 to 5 (the flags) and byte 8 (where the face name starts) all
                    // exist.
                    if (getRemainingWords() < 10)
                        throw new IOException("Problem in CREATEFONTINDIRECT");

                    short fontHeight = readShort();
                    short fontWidth = readShort();
                    short fontEscapement = readShort();
                    short fontOrientation = readShort();
                    short fontWeight = readShort();
                    // the rest of the record: flag bytes, then the face name from byte 8 on
                    int len = getRemainingWords() * 2;
                    byte fontBytes[] = new byte[len];
                    readFully(fontBytes);
                    int i;
                    // The name runs from byte 8 to the first zero byte, or to the end of the
                    // record if there is none; a zero at index 13 gives i = 13 and a 5-byte name.
                    for(i=8; i<fontBytes.length; i++)
                    	if(fontBytes[i]==0)
                    		break;
                    // The name bytes are decoded with the platform default charset.
                    String fontname = new String(fontBytes, 8, i-8);
                    // Tail bytes 6 and 7 are not read as fields.
                    boolean italic = fontBytes[0] != 0;
                    boolean underline = fontBytes[1] != 0;
                    boolean strikeout = fontBytes[2] != 0;
                    int wmfLogCharset = (fontBytes[3] & 0xff);
                    int wmfPrecision = (fontBytes[4] & 0xff);
                    int wmfClip      = (fontBytes[5] & 0xff);
                    // Each created object takes the lowest free slot, so an index freed by
                    // DELETE_OBJECT is filled again here.
                    putObject(renderer.newTextStyle(fontHeight, fontWidth, fontEscapement, fontOrientation, fontWeight, fontname,
                     italic, underline, strikeout, wmfLogCharset, wmfPrecision, wmfClip), nextFreeIndex());
                    break;
                	}
                case WmfPlayer.CREATE_PEN:
                    // Five words: three shorts and a four-byte color.
                    if (getRemainingWords() < 5)
                        throw new IOException("Problem in CREATEPENINDIRECT");
                    // style, x width, y width, color
                    short penStyle = readShort();
                    int penWidth = readShort();
                    short lineWidth = readShort();
                    if (lineWidth > penWidth)
                    	{
                    	// different width in x & y : use biggest
                    	penWidth = lineWidth;
                    	}
                    // The pen is built with renderer.newBrush(style, width, color), the same call
                    // WmfReader uses for the stock pens, and is stored at the lowest free index.
                    putObject(renderer.newBrush(penStyle, penWidth, readColor()), nextFreeIndex());
                    break;
                
                case WmfPlayer.CREATE_BRUSH:
                    // Four words: a style short, a four-byte color and a hatch short.
                    if (getRemainingWords() < 4)
                        throw new IOException("Problem in CREATEBRUSHINDIRECT");
                    // style, color, hatch
                	penStyle = readShort();
                    int c = readColor();
                    int hatchStyle = readShort();
                    // Brushes are built with newPen(style, color, hatch), like the stock brushes
                    // in WmfReader.
                    putObject(renderer.newPen(penStyle, c, hatchStyle), nextFreeIndex());
                    break;
                
                case WmfPlayer.EXT_TEXT_OUT:
                	{
                    if (getRemainingWords() < 4)
                        throw new IOException("Problem in EXTTEXTOUT");
                    // The reference point comes y first, then the byte length of the string and
                    // the option bits.
                    int textY = readShort();
                    int textX = readShort();
                    short textlen = readShort();
                    short textFuOptions    = readShort();
                    int textWidths[] = null;

                    // When either bit of 0x0006 is set, four extra shorts follow the options and
                    // go to drawGlyphs in its int array slot; otherwise that argument stays null.
                    if ((textFuOptions & 0x0006) != 0)
                    	{
                    	textWidths = new int[4];
                    	for(int j=0; j<textWidths.length; j++)
                    		textWidths[j] = readShort();
                    	}

                    // Everything left in the record is read, so the string and any bytes after it
                    // are consumed here; only the first textlen bytes become the text, decoded
                    // with the platform default charset.
                    byte textBytes[] = new byte[getRemainingWords() * 2];
                    readFully(textBytes);
                    String text = new String(textBytes, 0, textlen);
                    renderer.drawGlyphs(textX, textY, text, textFuOptions, textWidths, null);
                    break;
                	}
                default:
                    // Unknown records are reported on standard output with their code and
                    // parameter size, then skipped below, so playback goes on.
                    System.out.println("UNKNOWN " + Integer.toHexString(functionCode) + " " + getRemainingWords());
                    break;
                }
            // Skips any parameters the case did not read, keeping the stream on a record boundary;
            // if a case read past the declared size, the budget is negative and nothing is
            // skipped.
            skipRemaining();
            return true;
            }
        catch (EOFException e)
            {
            // Running out of input in the middle of a record ends playback like a normal end
            // rather than an error; other IOExceptions still propagate.
            return false;
            }
        }
		/**
	 * Reads one EMF record (type and size in bytes, offsets from the record start) and plays it
	 * on the renderer with the same calls as the WMF records; other record types are skipped.
	 *
	 * @return false at EMR_EOF or at the end of the input
	 */
	private boolean processEmfRecord()
		throws IOException
		{
		try
			{
			// Each EMF record starts with a 32-bit type and a 32-bit size in bytes that counts
			// those eight bytes, so size - 8 is the parameter budget; a 16-byte EMR_LINETO leaves
			// 8 bytes, its x and y.
			int type = readInt();
			setRemaining(readInt() - 8);
			switch (type)
				{
				// EMR_EOF stops playback without reading its parameters.
				case WmfPlayer.EMR_EOF:
					return false;
				case WmfPlayer.EMR_SETWINDOWEXTEX:
					// Java evaluates arguments left to right, so of the two readInt calls the
					// first gives x (or the width) and the second y.
					renderer.setWindowExt(readInt(), readInt());
					break;
				case WmfPlayer.EMR_SETWINDOWORGEX:
					renderer.setWindowOrg(readInt(), readInt());
					break;
				case WmfPlayer.EMR_SETVIEWPORTEXTEX:
					// The viewport extent goes to setSource and the viewport origin to setOffset.
					renderer.setSource(readInt(), readInt());
					break;
				case WmfPlayer.EMR_SETVIEWPORTORGEX:
					renderer.setOffset(readInt(), readInt());
					break;
				case WmfPlayer.EMR_SETMAPMODE:
					// EMF stores these modes as 32-bit ints where WMF uses shorts; both reach the
					// same renderer setters.
					renderer.setMapMode(readInt());
					break;
				case WmfPlayer.EMR_SETBKMODE:
					renderer.setBkMode(readInt());
					break;
				case WmfPlayer.EMR_SETPOLYFILLMODE:
					renderer.setPolyFillMode(readInt());
					break;
				case WmfPlayer.EMR_SETROP2:
					renderer.setRop2(readInt());
					break;
				case WmfPlayer.EMR_SETTEXTALIGN:
					renderer.setCompositeMode(readInt());
					break;
				case WmfPlayer.EMR_SETTEXTCOLOR:
					// Colors map as in the WMF path: the text color to setAlpha, the background
					// color to setLineWidth.
					renderer.setAlpha(readColor());
					break;
				case WmfPlayer.EMR_SETBKCOLOR:
					renderer.setLineWidth(readColor());
					break;
				case WmfPlayer.EMR_MOVETOEX:
					renderer.moveTo(readInt(), readInt());
					break;
				case WmfPlayer.EMR_LINETO:
					renderer.lineTo(readInt(), readInt());
					break;
				case WmfPlayer.EMR_SAVEDC:
					// SAVEDC pushes one renderer state.
					renderer.saveState();
					break;
				case WmfPlayer.EMR_RESTOREDC:
					// The RESTOREDC parameter is a relative count: -2 runs the loop for i = -2 and
					// -1, calling restoreState twice, while 0 or a positive value restores
					// nothing.
					for (int i = readInt(); i < 0; i++)
						renderer.restoreState();
					break;
				case WmfPlayer.EMR_SELECTOBJECT:
					// EMF names the object index directly; stock objects use the high-bit keys
					// defined in WmfReader, so selecting one finds the entry made by
					// initStockObjects, and an index with no entry gives setStyle null.
					renderer.setStyle((Style)objectTable.get(readInt()));
					break;
				case WmfPlayer.EMR_DELETEOBJECT:
					{
					// Deletion matches the WMF case: a live object is removed and applied, then a
					// null slot stays under its index.
					int n = readInt();
					Style obj = (Style)objectTable.get(n);
					if (obj != null)
						{
						renderer.removeStyle(obj);
						obj.apply();
						}
					objectTable.put(n, null);
					break;
					}
				case WmfPlayer.EMR_CREATEPEN:
					{
					// Unlike WMF, EMF creation records give their own index, so the object is
					// stored at n rather than at the next free slot.
					int n = readInt();
					int penStyle = readInt();
					int penWidth = readInt();
					readInt(); // y width, not used
					// Only the x width is used, and the pen is built with newBrush as in the WMF
					// path.
					putObject(renderer.newBrush(penStyle, penWidth, readColor()), n);
					break;
					}
				case WmfPlayer.EMR_EXTCREATEPEN:
					{
					int n = readInt();
					skipDwords(4); // bitmap offsets and sizes
					// The pen style and width follow the four skipped dwords; the brush style is
					// read past, and the color after it becomes the pen color.
					int penStyle = readInt();
					int penWidth = readInt();
					readInt(); // brush style
					putObject(renderer.newBrush(penStyle, penWidth, readColor()), n);
					break;
					}
				case WmfPlayer.EMR_CREATEBRUSHINDIRECT:
					{
					int n = readInt();
					int brushStyle = readInt();
					int c = readColor();
					// The third readInt, evaluated last, is the hatch.
					putObject(renderer.newPen(brushStyle, c, readInt()), n);
					break;
					}
				case WmfPlayer.EMR_EXTCREATEFONTINDIRECTW:
					{
					int n = readInt();
					int fontHeight = readInt();
					int fontWidth = readInt();
					int fontEscapement = readInt();
					int fontOrientation = readInt();
					int fontWeight = readInt();
					// The eight flag bytes follow the five ints; bytes 0 to 5 become italic,
					// underline, strikeout, charset, precision and clip, in the same order as the
					// WMF tail.
					byte flags[] = new byte[8];
					readFully(flags);
					StringBuffer face = new StringBuffer();
					// The face name is at most 32 UTF-16 units, read one short at a time and cut
					// at the first zero; skipRemaining then skips the rest of the record,
					// including any name units after it.
					for (int i = 0; i < 32; i++)
						{
						char ch = (char)readShort();
						if (ch == 0)
							break;
						face.append(ch);
						}
					putObject(renderer.newTextStyle(fontHeight, fontWidth, fontEscapement, fontOrientation, fontWeight, face.toString(),
						flags[0] != 0, flags[1] != 0, flags[2] != 0, flags[3] & 0xff, flags[4] & 0xff, flags[5] & 0xff), n);
					break;
					}
				case WmfPlayer.EMR_ELLIPSE:
					// The four ints are read in record order, unlike the reversed corners in WMF,
					// and go straight to strokeRect; EMR_RECTANGLE does the same with clipRect.
					renderer.strokeRect(readInt(), readInt(), readInt(), readInt());
					break;
				case WmfPlayer.EMR_RECTANGLE:
					renderer.clipRect(readInt(), readInt(), readInt(), readInt());
					break;
				case WmfPlayer.EMR_POLYGON:
				case WmfPlayer.EMR_POLYLINE:
				case WmfPlayer.EMR_POLYGON16:
				case WmfPlayer.EMR_POLYLINE16:
					{
					skipDwords(4); // bounds
					// The count is in points, so there are twice as many coordinates.
					int length = readInt() * 2;
					// The 16-bit variants store each coordinate as a short and are checked against
					// the remaining words, the others use ints and the remaining dwords; three
					// points need 6 words in EMR_POLYLINE16 and 6 dwords in EMR_POLYLINE.
					boolean small = type == WmfPlayer.EMR_POLYGON16 || type == WmfPlayer.EMR_POLYLINE16;
					if (length < 0 || length > (small ? getRemainingWords() : getRemainingDwords()))
						throw new IOException("Problem in EMR_POLY");
					int coords[] = new int[length];
					for (int i = 0; i < length; i++)
						coords[i] = small ? readShort() : readInt();
					// Polygons go to drawCoords and polylines to drawPoints, as in the WMF path.
					if (type == WmfPlayer.EMR_POLYGON || type == WmfPlayer.EMR_POLYGON16)
						renderer.drawCoords(coords, 0, length);
					else
						renderer.drawPoints(coords, 0, length);
					break;
					}
				case WmfPlayer.EMR_POLYPOLYLINE16:
				case WmfPlayer.EMR_POLYPOLYGON16:
					{
					skipDwords(4); // bounds
					// The polygon count comes before the total point count; each polygon's point
					// count is then an int, and every coordinate is a short.
					int polys = readInt();
					int length = readInt() * 2;
					// Both counts are checked together against the remaining words, and a negative
					// value in either field is rejected before any array is made.
					if (polys < 0 || length < 0 || polys + length > getRemainingWords())
						throw new IOException("Problem in EMR_POLYPOLY");
					int counts[] = new int[polys];
					for (int i = 0; i < polys; i++)
						counts[i] = readInt();
					int coords[] = new int[length];
					for (int i = 0; i < length; i++)
						coords[i] = readShort();
					// EMR_POLYPOLYGON16 goes to transformPoints and EMR_POLYPOLYLINE16 to
					// mapPointsInverse.
					if (type == WmfPlayer.EMR_POLYPOLYGON16)
						renderer.transformPoints(counts, coords);
					else
						renderer.mapPointsInverse(counts, coords);
					break;
					}
				case WmfPlayer.EMR_EXTTEXTOUTW:
					{
					skipDwords(7); // bounds, graphics mode, x and y scale
					int x = readInt();
					int y = readInt();
					int chars = readInt();
					int offString = readInt();
					int options = readInt();
					int rect[] = new int[4];
					for (int i = 0; i < rect.length; i++)
						rect[i] = readInt();
					readInt(); // offset of the character widths
					// The fixed part read so far ends 76 bytes from the record start (8 prefix, 28
					// skipped, then x, y, chars, offString, options, four rect ints and the widths
					// offset), so the string starts offString - 76 bytes ahead and needs chars * 2
					// bytes; an offString of 76 means it follows at once.
					if (offString < 76 || chars < 0 || offString - 76 + chars * 2 > getRemaining())
						throw new IOException("Problem in EMR_EXTTEXTOUTW");
					skipBytes(offString - 76);
					byte textBytes[] = new byte[chars * 2];
					readFully(textBytes);
					// The UTF-16LE bytes decode to chars characters; the rectangle goes in the int
					// array slot of drawGlyphs, where the WMF path passes its optional four
					// shorts.
					renderer.drawGlyphs(x, y, new String(textBytes, "UTF-16LE"), options, rect, null);
					break;
					}
				case WmfPlayer.EMR_STRETCHDIBITS:
					{
					skipDwords(4); // bounds
					int dx = readInt();
					int dy = readInt();
					int sx = readInt();
					int sy = readInt();
					int sw = readInt();
					int sh = readInt();
					int offBmi = readInt();
					readInt(); // size of the bitmap header
					int offBits = readInt();
					skipDwords(3); // size of the bits, usage, raster operation
					int dw = readInt();
					int dh = readInt();
					// The fixed fields end 80 bytes from the record start: 8 prefix, 16 bounds,
					// six ints, offBmi, header size, offBits, three skipped dwords, dw and dh. The
					// bitmap header must lie at or after that point, and the bits at or after the
					// header.
					if (offBmi < 80 || offBits < offBmi)
						throw new IOException("Problem in EMR_STRETCHDIBITS");
					// Moves to the bitmap header; an offBmi of 80 skips nothing.
					skipBytes(offBmi - 80);
					// offBits - offBmi is the distance from the header to the bits, which lets
					// readDibBitmap skip any gap after the color table.
					DibImage map = readDibBitmap(offBits - offBmi);
					// The arguments are the destination and then the source rectangle, each as x,
					// y, width, height.
					renderer.draw(map, dx, dy, dw, dh, sx, sy, sw, sh);
					break;
					}
				// Other EMF record types are left entirely to skipRemaining below.
				default:
					break;
				}
			// Uses the budget set from the record size to land on the next record, whatever the
			// case read.
			skipRemaining();
			return true;
			}
		catch (EOFException e)
			{
			// As in the WMF path, end of input is treated as the end of the metafile.
			return false;
			}
		}
	}
