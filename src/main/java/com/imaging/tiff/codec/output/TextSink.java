package com.imaging.tiff.codec.output;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.app.graphics.render.canvas.DibImage;
import com.app.graphics.render.core.Renderer;

/**
 * The folder of an SVG document: bitmaps drawn into the document are written there as PNG files,
 * which the document refers to by name.
 */
public class TextSink {

    File dir;

    public TextSink(File dir) {
        this.dir = dir;
    }

    /** Writes the image as a new PNG file in the folder and returns the file's name. */
    public String writeImage(DibImage image) throws IOException {
        dir.mkdirs();
        File file = File.createTempFile("image", ".png", dir);
        FileOutputStream out = new FileOutputStream(file);
        try {
            Renderer r = new Renderer(out, image.getWidth(), image.getHeight(), false);
            image.draw(r);
            r.flush();
        } finally {
            out.close();
        }
        return file.getName();
    }
}
