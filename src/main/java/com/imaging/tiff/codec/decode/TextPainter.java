/*
 * Turns the replayed WMF-style drawing calls into SVG elements appended to body, and getResult
 * wraps them in the svg root element once drawing is done. Every point goes through tx and ty with
 * the matrix getTransform() returns at call time, so a transform changed mid-play only affects
 * later elements. Shape calls take their fill and stroke attributes from the selected Pen and
 * Brush through fill() and stroke(). moveTo and lineTo share currentX and currentY. All numbers
 * pass through num and all text through escape before reaching the document.
 */
package com.imaging.tiff.codec.decode;

import java.io.IOException;
import java.util.Locale;

import com.app.graphics.render.canvas.Brush;
import com.app.graphics.render.canvas.Canvas2;
import com.app.graphics.render.canvas.DibImage;
import com.app.graphics.render.canvas.Matrix2;
import com.app.graphics.render.canvas.Pen;
import com.app.graphics.render.canvas.TextStyle;
import com.imaging.tiff.codec.output.TextSink;

/**
 * Canvas that records the played drawing calls as an SVG document. Coordinates go through
 * getTransform(), so the document spans 0,0 to the size of the bounds. Bitmaps are written by the
 * sink and referred to by file name.
 */
public class TextPainter extends Canvas2 {

    TextSink sink;
    /**
     * Holds elements in call order, which is also SVG paint order: later elements cover earlier
     * ones.
     */
    StringBuilder body = new StringBuilder();
    /**
     * Pen position in logical, untransformed units; it stays 0,0 until moveTo sets it.
     */
    int currentX;
    int currentY;

    public TextPainter(TextSink sink) {
        super();
        this.sink = sink;
    }

    /** The SVG document of everything drawn so far. */
    public String getResult() {
        // Math.abs keeps the size positive when the bounds run backwards, e.g. top 100 and bottom
        // 0 give height 100.
        String w = num(Math.abs(getBoundsRight() - getBoundsLeft()));
        String h = num(Math.abs(getBoundsBottom() - getBoundsTop()));
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"" + w
                + "\" height=\"" + h + "\" viewBox=\"0 0 " + w + " " + h + "\">\n" + body + "</svg>\n";
    }

    @Override
    public void drawCoords(final int[] coords, final int offset, final int length) {
        Matrix2 m = getTransform();
        body.append("<polygon points=\"").append(points(m, coords, offset, length)).append("\" ")
                .append(fill()).append(' ').append(stroke(m)).append("/>\n");
    }

    @Override
    public void drawPoints(final int[] coords, final int offset, final int length) {
        Matrix2 m = getTransform();
        body.append("<polyline points=\"").append(points(m, coords, offset, length)).append("\" fill=\"none\" ")
                .append(stroke(m)).append("/>\n");
    }

    /** ELLIPSE: the ellipse inside the rectangle. */
    @Override
    public void strokeRect(final int left, final int top, final int right, final int bottom) {
        Matrix2 m = getTransform();
        // Opposite corners are transformed first, so the centre is their midpoint and each radius
        // half their distance, e.g. corners 0,0 and 10,4 give cx 5, cy 2, rx 5, ry 2.
        double x0 = tx(m, left, top), y0 = ty(m, left, top), x1 = tx(m, right, bottom), y1 = ty(m, right, bottom);
        body.append("<ellipse cx=\"").append(num((x0 + x1) / 2)).append("\" cy=\"").append(num((y0 + y1) / 2))
                .append("\" rx=\"").append(num(Math.abs(x1 - x0) / 2)).append("\" ry=\"").append(num(Math.abs(y1 - y0) / 2))
                .append("\" ").append(fill()).append(' ').append(stroke(m)).append("/>\n");
    }

    /** RECTANGLE. */
    @Override
    public void clipRect(final int left, final int top, final int right, final int bottom) {
        Matrix2 m = getTransform();
        body.append(rect(m, left, top, right, bottom)).append(fill()).append(' ').append(stroke(m)).append("/>\n");
    }

    @Override
    public void moveTo(final int x, final int y) {
        currentX = x;
        currentY = y;
    }

    @Override
    public void lineTo(final int x, final int y) {
        Matrix2 m = getTransform();
        body.append("<line x1=\"").append(num(tx(m, currentX, currentY))).append("\" y1=\"").append(num(ty(m, currentX, currentY)))
                .append("\" x2=\"").append(num(tx(m, x, y))).append("\" y2=\"").append(num(ty(m, x, y)))
                .append("\" ").append(stroke(m)).append("/>\n");
        // The stored position moves to the segment's end, so a run of lineTo calls draws a
        // connected path.
        currentX = x;
        currentY = y;
    }

    /**
     * EXTTEXTOUT: rect is left, top, right, bottom when the options carry one; with ETO_OPAQUE (2)
     * it is filled with the background color first.
     */
    @Override
    public void drawGlyphs(final int x, final int y, final String string, final int mode, final int[] rect, final int[] offsets) {
        Matrix2 m = getTransform();
        // Appending the rectangle ahead of the text puts it underneath in paint order; its color
        // comes from getLineWidth().
        if ((mode & 2) != 0 && rect != null) {
            body.append(rect(m, rect[0], rect[1], rect[2], rect[3])).append("fill=\"").append(color(getLineWidth())).append("\"/>\n");
        }
        TextStyle ts = getTextStyle();
        int align = getCompositeMode();
        // A missing or zero size falls back to 12 and a negative size uses its magnitude, then the
        // vertical scale applies, e.g. size -20 with m11 -0.5 gives 10.
        double size = (ts == null || ts.getSize() == 0 ? 12 : Math.abs(ts.getSize())) * Math.abs(m.m11);

        body.append("<text x=\"").append(num(tx(m, x, y))).append("\" y=\"").append(num(ty(m, x, y)))
                .append("\" font-size=\"").append(num(size)).append("\" fill=\"").append(color(getAlpha())).append('"');
        if (ts != null && ts.getFontName() != null) {
            body.append(" font-family=\"").append(escape(ts.getFontName())).append('"');
        }
        if (ts != null && ts.isBold()) {
            body.append(" font-weight=\"bold\"");
        }
        if (ts != null && ts.isItalic()) {
            body.append(" font-style=\"italic\"");
        }
        if (ts != null && ts.isUnderline()) {
            body.append(" text-decoration=\"underline\"");
        }
        // TA_CENTER 6, TA_RIGHT 2; TA_BASELINE 24, TA_BOTTOM 8, TA_TOP 0
        if ((align & 6) == 6) {
            body.append(" text-anchor=\"middle\"");
        } else if ((align & 6) == 2) {
            body.append(" text-anchor=\"end\"");
        }
        // Only bits 8 and 16 are tested: 0 aligns the top edge, 8 the bottom, and any other value
        // adds nothing, leaving SVG's alphabetic baseline.
        if ((align & 24) == 0) {
            body.append(" dominant-baseline=\"text-before-edge\"");
        } else if ((align & 24) == 8) {
            body.append(" dominant-baseline=\"text-after-edge\"");
        }
        // xml:space preserve keeps runs of spaces that SVG would otherwise collapse.
        body.append(" xml:space=\"preserve\">").append(escape(string)).append("</text>\n");
    }

    /** Only the destination rectangle is used; the whole bitmap is drawn into it. */
    @Override
    public void draw(DibImage image, int dx, int dy, int dw, int dh, int sx, int sy, int sw, int sh) {
        try {
            // When writing fails, the catch skips the element, so no link to a missing file is
            // written.
            String name = sink.writeImage(image);
            Matrix2 m = getTransform();
            // rect() already yields x, y, width and height in transformed units; swapping the tag
            // name reuses them, and preserveAspectRatio none stretches the bitmap to fill that
            // box.
            body.append(rect(m, dx, dy, dx + dw, dy + dh).replaceFirst("<rect", "<image"))
                    .append("preserveAspectRatio=\"none\" xlink:href=\"").append(escape(name)).append("\"/>\n");
        } catch (IOException e) {
            // As in Painter, failures are printed and the drawing goes on.
            e.printStackTrace();
        }
    }

    /**
     * Normalises the transformed corners with min and abs, e.g. left 10, top 20, right 0, bottom 5
     * under identity give x 0, y 5, width 10, height 15. The tag is left open with a trailing
     * space for the caller's attributes.
     */
    private String rect(Matrix2 m, int left, int top, int right, int bottom) {
        double x0 = tx(m, left, top), y0 = ty(m, left, top), x1 = tx(m, right, bottom), y1 = ty(m, right, bottom);
        return "<rect x=\"" + num(Math.min(x0, x1)) + "\" y=\"" + num(Math.min(y0, y1)) + "\" width=\"" + num(Math.abs(x1 - x0))
                + "\" height=\"" + num(Math.abs(y1 - y0)) + "\" ";
    }

    /** The selected brush (a Pen object), or GDI's default white brush; style 1 is the null brush. */
    private String fill() {
        Pen brush = getPen();
        if (brush != null && brush.getStyle() == 1) {
            return "fill=\"none\"";
        }
        // polygon fill mode: ALTERNATE 1 (also the default), WINDING 2
        return "fill=\"" + color(brush == null ? 0xFFFFFF : brush.getColor()) + "\" fill-rule=\""
                + (getLineJoin() == 2 ? "nonzero" : "evenodd") + "\"";
    }

    /** The selected pen (a Brush object), or GDI's default black pen; style 5 is the null pen. */
    private String stroke(Matrix2 m) {
        Brush pen = getBrush();
        // Only the low four bits hold the pen style, so flag bits above them do not hide a null
        // pen.
        if (pen != null && (pen.getStyle() & 0x0F) == 5) {
            return "stroke=\"none\"";
        }
        // Width scales by the horizontal factor and is raised to at least 1, so a zero-width pen
        // or no pen draws one unit wide; width 3 with m00 0.5 gives 1.50.
        double width = pen == null ? 0 : pen.getWidth() * Math.abs(m.m00);
        return "stroke=\"" + color(pen == null ? 0 : pen.getColor()) + "\" stroke-width=\"" + num(Math.max(width, 1)) + "\"";
    }

    private static String points(Matrix2 m, int[] coords, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        // Values come as x,y pairs from offset; the i+1 test stops before an unpaired trailing
        // value, so length 5 gives two points and length 0 an empty string.
        for (int i = offset; i + 1 < offset + length; i += 2) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(num(tx(m, coords[i], coords[i + 1]))).append(',').append(num(ty(m, coords[i], coords[i + 1])));
        }
        return sb.toString();
    }

    /**
     * Affine mapping with m02 and m12 as translation: point 5,0 with m00 2 and m02 10 maps to x
     * 20.
     */
    private static double tx(Matrix2 m, double x, double y) {
        return x * m.m00 + y * m.m10 + m.m02;
    }

    private static double ty(Matrix2 m, double x, double y) {
        return x * m.m01 + y * m.m11 + m.m12;
    }

    private static String num(double v) {
        // Whole values print without decimals, e.g. 3.0 gives 3; others get two decimals in US
        // format so the separator is a dot, e.g. 2.5 gives 2.50.
        if (v == Math.rint(v)) {
            return Long.toString((long) v);
        }
        return String.format(Locale.US, "%.2f", v);
    }

    private static String color(int rgb) {
        // Drops the top byte and pads to six hex digits, e.g. 0xFF0000FF gives #0000ff.
        return String.format("#%06x", rgb & 0xFFFFFF);
    }

    private static String escape(String s) {
        // & is replaced first so the & of the entities added next is not escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
