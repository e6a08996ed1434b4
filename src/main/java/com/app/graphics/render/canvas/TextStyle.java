package com.app.graphics.render.canvas;

/**
 * Text style with font, size, weight, decorations, color and alignment.
 */
public class TextStyle extends com.app.graphics.render.canvas.Style {

    /**
     * Spacing and offset are not constructor arguments, so both stay 0 until setSpacing or
     * setOffset is called.
     */
    int spacing;
    int offset;
    String fontName;
    int size;
    int weight;
    boolean bold;
    boolean italic;
    boolean underline;
    int color;
    int align;

    /**
     * Creates a TextStyle instance.
     *
     * @param fontName - the name of the font.
     * @param size - the size of the font.
     * @param weight - the weight of the font.
     * @param bold - true if bold.
     * @param italic - true if italic.
     * @param underline - true if underlined.
     * @param color - the text color.
     * @param align - the alignment.
     */
    public TextStyle(final String fontName, final int size, final int weight, final boolean bold, final boolean italic, final boolean underline, final int color, final int align) {
        super();

        // Values are stored as given. Size, weight, color and align are not range-checked, and
        // fontName may be null.
        this.fontName = fontName;
        this.size = size;
        this.weight = weight;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.color = color;
        this.align = align;
    }

    public int getSpacing() {
        return spacing;
    }

    public String getFontName() {
        return fontName;
    }

    /**
     * Replaces any earlier spacing. No bounds are enforced, so negative values are kept.
     */
    public void setSpacing(int i) {
        spacing = i;
    }

    public boolean isBold() {
        return bold;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int i) {
    	offset = i;
    }

    public boolean isUnderline() {
        return underline;
    }

    public boolean isItalic() {
        return italic;
    }

    public int getColor() {
        return color;
    }

    public int getSize() {
        return size;
    }

    public int getAlign() {
        return align;
    }

	public int getWeight() {
		return weight;
	}
}
