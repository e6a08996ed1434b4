package com.app.graphics.render.core;

import java.io.IOException;
import java.io.OutputStream;

import android.graphics.Bitmap;

/**
 * Collects the ARGB rows of one image and writes them to the stream as a PNG on flush.
 */
public class Renderer {

    OutputStream out;
    int width;
    int height;
    boolean alpha;
    int[] pixels;

    /**
     * @param alpha false makes every pixel opaque.
     */
    public Renderer(OutputStream out, int width, int height, boolean alpha) {
        this.out = out;
        this.width = width;
        this.height = height;
        this.alpha = alpha;
        this.pixels = new int[width * height];
    }

    /** Sets row y (0 = top) from width ARGB values. */
    public void setRow(int y, int[] argb) {
        for (int x = 0; x < width; x++) {
            pixels[y * width + x] = alpha ? argb[x] : 0xFF000000 | argb[x];
        }
    }

    /** Writes the PNG; the stream stays open. */
    public void flush() throws IOException {
        Bitmap bm = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        if (!bm.compress(Bitmap.CompressFormat.PNG, 100, out)) {
            throw new IOException("PNG encoding failed");
        }
        bm.recycle();
        out.flush();
    }
}
