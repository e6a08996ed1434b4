/*
 * Wraps an input stream and either encodes or decodes it in Base64 groups, chosen by option bits
 * given to the constructor. With bit 1 set, each refill pulls up to three raw bytes and serves the
 * four characters made by Base64Util.encode3to4. With bit 8 also set, a newline is served after
 * every 76 characters. Otherwise the stream gathers four characters that the alphabet does not
 * mark as ignorable, decodes them with Base64Util.decode4to3 and serves the resulting bytes. The
 * buffer, bufferIndex and decodedLength are shared state, and a bufferIndex of -1 means the next
 * read must fill a new group.
 */
package net.ixvelix.webdisk.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64InputStream extends FilterInputStream {

    private int decodedLength;
    private int options;
    private boolean breakLines;
    private boolean urlSafe;
    private int bufferSize;
    private byte[] buffer;
    private int bufferIndex;
    private int lineCount;
    private byte[] decodabet;

    public Base64InputStream(InputStream stream) {
        this(stream, 0);
    }

    public Base64InputStream(InputStream stream, int options) {
        super(stream);
        this.options = options;
        breakLines = (options & 8) > 0;
        urlSafe = (options & 1) > 0;
        bufferSize = urlSafe ? 4 : 3;
        buffer = new byte[bufferSize];
        // -1 marks the buffer as empty, so the first read fills it.
        bufferIndex = -1;
        lineCount = 0;
        decodabet = Base64Util.getAlphabet(options);
    }

    @Override
    public int read() throws IOException {
        if (bufferIndex < 0) {
            if (urlSafe) {
                byte[] input = new byte[3];
                int count;
                for (count = 0; count < 3; count++) {
                    int value = in.read();

                    if (value < 0) {
                        break;
                    }
                    input[count] = (byte) value;
                }

                // Only an immediate end of input ends the stream; a group of one or two bytes is
                // still encoded with its real count.
                if (count <= 0) {
                    return -1;
                }
                Base64Util.encode3to4(input, 0, count, buffer, 0, options);
                bufferIndex = 0;
                // All four encoded characters are served, even when fewer than three input bytes
                // were read.
                decodedLength = 4;
            } else {
                byte[] input = new byte[4];
                int count;
                for (count = 0; count < 4; count++) {
                    int value;
                    // skip characters the alphabet marks as ignorable
                    do {
                        value = in.read();
                    } while (value >= 0 && decodabet[value & 0x7F] <= -5);
                    if (value < 0) {
                        break;
                    }
                    input[count] = (byte) value;
                }

                // A group of one to three characters at the end throws, so decode input must hold
                // a multiple of four characters once ignorable ones are dropped.
                if (count == 4) {
                    decodedLength = Base64Util.decode4to3(input, 0, buffer, 0, options);
                    bufferIndex = 0;
                } else if (count == 0) {
                    return -1;
                } else {
                    throw new IOException("Improperly padded Base64 input.");
                }
            }
        }
        if (bufferIndex < 0) {
            throw new IOException("Error in Base64 code reading stream.");
        }
        // When decode4to3 returns fewer than three bytes, bufferIndex stops short of bufferSize
        // and is never reset, so once those bytes are served every later read returns -1 here.
        if(bufferIndex>=decodedLength) {
            return -1;
        }

        // The newline comes back without consuming a buffered byte. lineCount counts every served
        // byte, but it only causes a break when encoding with bit 8, for example after 19 groups
        // of four.
        if ((urlSafe && breakLines) && (lineCount >= 76)) {
            lineCount = 0;
            return '\n';
        } else {
            lineCount++;
            int i = buffer[(bufferIndex++)];
            // Reaching bufferSize, which is 4 when encoding and 3 when decoding, empties the
            // buffer for the next refill.
            if (bufferIndex >= bufferSize) {
                bufferIndex = -1;
            }

            return i & 0xFF;
        }
    }

    @Override
    public int read(byte[] dest, int offset, int length) throws IOException {
        // Stops at the first -1 and returns the count copied so far; it returns -1 only when
        // nothing was copied, and 0 when length is zero.
        int i = 0;
        for (i = 0; i < length; i++) {
            int j = read();

            if (j >= 0) {
                dest[(offset + i)] = (byte) j;
            } else {
                if (i == 0) {
                    i = -1;
                }
                break;
            }
        }

        return i;
    }
}
