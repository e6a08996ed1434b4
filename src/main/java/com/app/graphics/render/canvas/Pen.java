package com.app.graphics.render.canvas;

/**
 * Fill style of the canvas. Despite its name it holds a WMF brush (LOGBRUSH): style 0 is solid,
 * 1 is the null brush; color is 0xRRGGBB.
 */
public class Pen extends com.app.graphics.render.canvas.Style {

    int style;
    int color;
    int hatch;

    public Pen(final int style, final int color, final int hatch) {
        super();
        this.style = style;
        this.color = color;
        this.hatch = hatch;
    }

    public int getStyle() {
        return style;
    }

    public int getColor() {
        return color;
    }
}
