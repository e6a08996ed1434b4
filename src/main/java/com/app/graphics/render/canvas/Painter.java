package com.app.graphics.render.canvas;

import com.app.graphics.render.core.Font;
import com.app.graphics.render.core.Renderer;

/**
 * Canvas that draws images through a Renderer created from its font.
 */
public class Painter extends com.app.graphics.render.canvas.Canvas2 {

    Font font;

    public Painter(Font font) {
    	super();
    	this.font = font;
    }

    @Override
    public void draw(DibImage image, int dx, int dy, int dw, int dh, int sx, int sy, int sw, int sh) {
    	// Paint the image with the settings using the Renderer.
    	if (font != null) {
    		try {
				// Only the font's stream and the image's width and height are used. The destination
				// and source arguments are ignored.
				Renderer r = new Renderer(font.out, image.getWidth(), image.getHeight(), false);
				image.draw(r);
				r.flush();
			} catch (Exception e) {
				// Failures are printed, not rethrown, so the caller never sees them.
				e.printStackTrace();
			}
    	}
    }
}
