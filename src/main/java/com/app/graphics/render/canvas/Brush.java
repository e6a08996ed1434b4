package com.app.graphics.render.canvas;

/**
 * Stroke style of the canvas. Despite its name it holds a WMF pen (LOGPEN): style 0 is solid,
 * 5 is the null pen; width in logical units (0 means one device pixel); color is 0xRRGGBB.
 */
public class Brush extends com.app.graphics.render.canvas.Style {

    int style;
    int width;
    int color;

    public Brush(final int style, final int width, final int color) {
        super();
        this.style = style;
        this.width = width;
        this.color = color;
    }

    public int getStyle() {
        return style;
    }

    public int getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
