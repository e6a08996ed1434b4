package com.app.graphics.render.core;

import java.io.OutputStream;

/**
 * What a Painter draws with: a name and the stream that the PNG of a drawn image goes to.
 */
public class Font {

    public String name;
    /** The output stream; Painter hands it to each Renderer it creates. */
    public OutputStream out;

    public Font(String name, OutputStream out) {
        this.name = name;
        this.out = out;
    }
}
