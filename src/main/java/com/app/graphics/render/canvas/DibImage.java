package com.app.graphics.render.canvas;

import java.io.IOException;

import com.app.graphics.render.core.Renderer;

/**
 * A device-independent bitmap as a BITMAPINFOHEADER describes it: rows bottom-up (top-down when
 * the height is negative), each padded to 4 bytes; colors is the palette (0xRRGGBB) for 8 bits
 * per pixel or less. Only uncompressed (BI_RGB) bits are drawn.
 */
public class DibImage {

    int width;
    int height;
    int bitCount;
    int compression;
    byte[] bits;
    int[] colors;

    public DibImage(final int width, final int height, final int bitCount, final int compression, final byte[] bits, final int[] colors) {
        this.width = width;
        this.height = height;
        this.bitCount = bitCount;
        this.compression = compression;
        this.bits = bits;
        this.colors = colors;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height < 0 ? -height : height;
    }

    /**
     * Converts the rows to opaque ARGB pixels, top row first, and hands them to the renderer.
     */
    public void draw(final Renderer r) throws IOException {
        if (compression != 0) {
            throw new IOException("Unsupported DIB compression " + compression);
        }
        final int h = getHeight();
        final int rowSize = (bitCount * width + 31) / 32 * 4;
        final int[] row = new int[width];

        for (int y = 0; y < h; y++) {
            int p = (height > 0 ? h - 1 - y : y) * rowSize;

            for (int x = 0; x < width; x++) {
                int rgb;
                switch (bitCount) {
                    case 1:
                    case 4:
                    case 8:
                        final int bitPos = x * bitCount;
                        final int index = ((bits[p + bitPos / 8] & 0xff) >> (8 - bitCount - bitPos % 8)) & ((1 << bitCount) - 1);
                        rgb = colors[index];
                        break;
                    case 16:
                        final int v = (bits[p + 2 * x] & 0xff) | ((bits[p + 2 * x + 1] & 0xff) << 8);
                        final int r5 = (v >> 10) & 31, g5 = (v >> 5) & 31, b5 = v & 31;
                        rgb = ((r5 << 3 | r5 >> 2) << 16) | ((g5 << 3 | g5 >> 2) << 8) | (b5 << 3 | b5 >> 2);
                        break;
                    case 24:
                    case 32:
                        final int q = p + x * (bitCount / 8);
                        rgb = (bits[q] & 0xff) | ((bits[q + 1] & 0xff) << 8) | ((bits[q + 2] & 0xff) << 16);
                        break;
                    default:
                        throw new IOException("Unsupported DIB bit count " + bitCount);
                }
                row[x] = 0xFF000000 | rgb;
            }
            r.setRow(y, row);
        }
    }
}
