/*
 * Wraps an output stream and, depending on option bit 1, either encodes written bytes into Base64
 * in groups of three or decodes written characters in groups of four, writing each finished group
 * to the wrapped stream. The one-argument constructor sets bit 1, so it encodes. buffer holds the
 * group in progress, and flushBuffer emits a partial encode group but treats a partial decode
 * group as an error. suspendEncoding and resumeEncoding switch to writing raw bytes and back.
 */
package net.ixvelix.webdisk.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends FilterOutputStream {

    private boolean breakLines;
    private boolean urlSafe;
    private int bufferSize;
    private byte[] buffer;
    private int bufferPos;
    private int lineCount;
    private boolean passThrough;
    private byte[] outBuffer;
    private int options;
    private byte[] encodabet;

    public Base64OutputStream(OutputStream stream) {
        this(stream, 1);
    }

    public Base64OutputStream(OutputStream out, int options) {
        super(out);
        breakLines = (options & 8) != 0;
        urlSafe = (options & 1) != 0;
        // The group size is 3 input bytes when encoding and 4 characters when decoding.
        bufferSize = urlSafe ? 3 : 4;
        buffer = new byte[bufferSize];
        bufferPos = 0;
        lineCount = 0;
        passThrough = false;
        outBuffer = new byte[4];
        this.options = options;
        encodabet = Base64Util.getAlphabet(options);
    }

    public void flushBuffer() throws IOException {
        if (bufferPos > 0) {
            if (urlSafe) {
                // A partial group of one or two bytes is passed to encode3to4Block with its real
                // length.
                out.write(Base64Util.encode3to4Block(outBuffer, buffer, bufferPos, options));
                bufferPos = 0;
            } else {
                // In decode mode, leftover characters mean the input was not a multiple of four
                // characters.
                throw new IOException("Base64 input not properly padded.");
            }
        }
    }

    public void suspendEncoding() throws IOException {
        // Flushing first keeps the buffered encoded output ahead of the raw bytes that follow.
        flushBuffer();
        passThrough = true;
    }

    public void resumeEncoding() {
        passThrough = false;
    }

    @Override
    public void close() throws IOException {
        try {
            // The finally block closes the wrapped stream even when the flush throws.
            flushBuffer();
        } finally {
            super.close();
        }
        buffer = null;
        out = null;
    }

    @Override
    public void write(int theByte) throws IOException {
        if (passThrough) {
            out.write(theByte);
        } else if (urlSafe) {
            buffer[(bufferPos++)] = (byte) theByte;
            if (bufferPos >= bufferSize) {
                out.write(Base64Util.encode3to4Block(outBuffer, buffer, bufferSize, options));
                // Each group adds four characters, so with bit 8 set a newline follows every 19
                // groups, which is 76 characters.
                lineCount += 4;
                if ((breakLines) && (lineCount >= 76)) {
                    out.write(10);
                    lineCount = 0;
                }
                bufferPos = 0;
            }
        } else if (encodabet[(theByte & 0x7F)] > -5) {
            buffer[(bufferPos++)] = (byte) theByte;
            if (bufferPos >= bufferSize) {
                // Only len decoded bytes are written, which may be fewer than three.
                int len = Base64Util.decode4to3(buffer, 0, outBuffer, 0, options);
                out.write(outBuffer, 0, len);
                bufferPos = 0;
            }
        } else if (encodabet[(theByte & 0x7F)] != -5) {
            throw new IOException("Invalid character in Base64 data.");
        }
    }

    @Override
    public void write(byte[] theBytes, int off, int len) throws IOException {
        if (passThrough) {
            out.write(theBytes, off, len);
        } else {
            for (int i = 0; i < len; i++) {
                // Each byte goes through the single-byte write, so grouping, line breaks and
                // character filtering match single-byte writes.
                write(theBytes[(off + i)]);
            }
        }
    }
}
