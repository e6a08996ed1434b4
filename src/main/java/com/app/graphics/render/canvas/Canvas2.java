/*
 * Keeps drawing settings in a current GraphicsState, a stack of saved states and integer bounds
 * that sit on the canvas itself. Most setters and getters write or read one field of the current
 * state, so their values follow saveState and restoreState. saveState pushes the current state and
 * carries on with a copy, and restoreState pops it back. getTransform combines bounds, offset,
 * source size, pixel size and origin into a scale-and-translate Matrix2. Many drawing methods have
 * empty bodies and do nothing unless a subclass overrides them.
 */
package com.app.graphics.render.canvas;

import java.util.Stack;

public class Canvas2 {

	// Constants.
  public static final int ALIGN_START    = 0;
  public static final int ALIGN_CENTER   = 6;
  public static final int ALIGN_END      = 8;
  public static final int ALIGN_BASELINE = 24;
  public static final int SPACING_NONE   = 0;
  public static final int SPACING_TWO    = 2;
  public static final int MAX_SIZE       = 256;

  public static final int FILL_NONZERO = 0;
  public static final int FILL_EVENODD = 1;

  public static final int JOIN_ONE = 1;
  public static final int JOIN_TWO = 2;

  /**
   * The bounds are fields of the canvas, not of GraphicsState, so saving and restoring state never
   * changes them.
   */
  int          boundsBottom;
  int          boundsLeft;
  int          boundsRight;
  int          boundsTop;
  protected GraphicsState state;
  /**
   * Holds states pushed by saveState, with the most recently saved state at the highest index.
   */
  Stack        stateStack = new Stack();

  public Canvas2() {
    state = new GraphicsState(this);
  }

  public int getLineWidth() {
    return state.backgroundColor;
  }

  public Pen getPen() { return state.font; }

  public Pen newPen(final int color, final int precision, final int clipPrecision) {
    return new Pen(color, precision, clipPrecision);
  }

  public TextStyle getTextStyle() { return state.brush; }

  /**
   * Only faceName, height, weight, italic, underline, charSet and style reach TextStyle, and bold
   * is derived as weight >= 700. charSet fills TextStyle's color slot and style fills its align
   * slot.
   */
  public TextStyle newTextStyle(final int height, final int width, final int escapement, final int orientation, final int weight, final String faceName, final boolean italic, final boolean underline, final boolean strikeOut, final int charSet, final int style, final int flags) {
    return new TextStyle(faceName, height, weight, weight >= 700, italic, underline, charSet, style);
  }

  public Matrix2 getTransform() {
    // Scale and translation into the source area, or into the bounds where no source size is set.
    double scaleY = 1.0;
    int    x      = state.windowExtY;
    int    y      = state.viewportOrgX;
    int    dw     = state.viewportOrgY;

    // A zero source width means the bounds give the horizontal extent, and x becomes boundsLeft so
    // dx is 0.
    if (dw == 0) {
        x  = boundsLeft;
        dw = boundsRight - boundsLeft;
    }

    int dh = state.viewportExtX;

    // A zero source height takes the vertical extent and start from the bounds in the same way.
    if (dh == 0) {
        y  = boundsTop;
        dh = boundsBottom - boundsTop;
    }

    final double dx = x - boundsLeft;
    final double dy = y - boundsTop;
    final double scaleX;

    // All four values must be non-zero to scale; otherwise scaleY keeps its initial 1.0, giving
    // unit scale on both axes. Example: bounds 0,0,200,100, no source, pixel size 100 by 50 and
    // origin 10,5 give dw 200 and dh 100, scale 2 by 2, and translation -20,-10.
    if ((state.windowOrgY != 0) && (state.windowExtX != 0) && (dw != 0) && (dh != 0)) {
        scaleX = ((double) dw) / state.windowOrgY;
        scaleY = ((double) dh) / state.windowExtX;
    } else {
        scaleX = 1.0;
    }

    final double translateX = dx - state.saveCount * scaleX;
    final double translateY = dy - state.windowOrgX * scaleY;
    return new Matrix2(scaleX, 0.0, 0.0, scaleY, translateX, translateY);
  }

  public Brush getBrush() { return state.pen; }

  public Brush newBrush(final int r, final int g, final int b) {
    return new Brush(r, g, b);
  }

  public void flush() {
  }

  /**
   * The floats are widened to double and multiplied onto the current world transform, so repeated
   * calls build up rather than replace it.
   */
  public void concatTransform(final float m00, final float m01, final float m10, final float m11, final float m20, final float m21) {
    state.worldTransform.concatenate(m00, m01, m10, m11, m20, m21);
  }

  public void setAlpha(final int alpha) {
    state.viewportExtY = alpha;
  }

  public void moveTo(final int x1, final int y1) {
  }

  public void setBounds(final int left, final int top, final int right, final int bottom) {
    boundsLeft   = left;
    boundsTop    = top;
    boundsRight  = right;
    boundsBottom = bottom;
  }

  public void drawText(final int x, final int y, final int width, final int height, final String string) {
  }

  public void drawGlyphs(final int x, final int y, final String string, final int mode, final int[] all, final int[] offsets) {
  }

  public void drawImage(final int primitive, final byte[] coordinates, final int startIndex, final int endIndex) {
  }

  public void draw(DibImage image, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8) {
  }

  /**
   * Dispatches on the runtime type. A Style of any other class, or null, changes nothing.
   */
  public void setStyle(final Style style) {

    if (style instanceof Brush) {
        state.pen = (Brush) style;

    } else if (style instanceof com.app.graphics.render.canvas.Pen) {
        state.font = (com.app.graphics.render.canvas.Pen) style;

    } else if (style instanceof com.app.graphics.render.canvas.TextStyle) {
        state.brush = (com.app.graphics.render.canvas.TextStyle) style;
    }
  }

  public void drawBytes(final byte[] b,
                        final int coordinates,
                        final int lineWidth) {
  }

  public void drawInts(final int[] b,
                        final int coordinates,
                        final int lineWidth) {
  }

  /**
   * Each counts entry is a number of points, and each point takes two ints. Example: counts {3,2}
   * calls drawCoords(coords,0,6) and then drawCoords(coords,6,4).
   */
  public void transformPoints(final int[] counts, final int[] coords) {
    int i = 0;

    for (int j = 0; j < counts.length; j++) {
        final int k = counts[j] * 2;
        drawCoords(coords, i, k);
        i += k;
    }
  }

  public int getCompositeMode() {
    return state.textAlign;
  }

  public Brush newStrokeBrush(final int red, final int greed, final int blue) {
    return new Brush(red, greed, blue);
  }

  public void endFrame() {
  }

  public void applyMatrix(final float scaleX, final float skewY, final float skewX, final float scaleY, final float translateX, final float translateY) {
  }

  public void setFillRule(final int rule) {
    state.textColor = rule;
  }

  public void lineTo(final int lineWidth, final int y2) {
  }

  public void clipRect(final int rgba, final int clipMode, final int bitDepth, final int colorType) {
  }

  public void drawBitmap(final int type, final byte[] ba, final int o, final int l) {
  }

  /**
   * Clears, by reference equality, the first field that matches the style in the current state and
   * then in each saved state from the top of the stack down. The do-while checks the current state
   * even when the stack is empty.
   */
  public void removeStyle(final Style style) {
    GraphicsState i = state;
    int j           = stateStack.size();

    do {
        if (style == i.pen) {
            i.pen = null;
        } else if (style == i.font) {
            i.font = null;
        } else if (style == i.brush) {
            i.brush = null;
        }

        j--;

        if (j < 0) {
            break;
        }

        i = (GraphicsState) stateStack.get(j);
    } while (true);
  }

  public void drawBytesRange(final byte[] b, final int coordinates, final int lineWidth) {
  }

  public void drawIntsRange(final int[] b, final int coordinates, final int lineWidth) {
  }

  /**
   * Uses the same grouping as transformPoints, handing each group's start offset and int count to
   * drawPoints.
   */
  public void mapPointsInverse(final int[] counts, final int[] coords) {
    int i = 0;

    for (int j = 0; j < counts.length; j++) {
        final int k = counts[j] * 2;
        drawPoints(coords, i, k);
        i += k;
    }
  }

  public int getFillRule() {
    return state.textColor;
  }

  /**
   * The pushed object is the one in use up to now, so changes made after this call go to the copy
   * and are dropped by restoreState.
   */
  public void saveState() {
    stateStack.push(state);
    state = state.copy();
  }

  /**
   * Overwrites all six entries, unlike concatTransform, which multiplies onto the current values.
   */
  public void setTransform(final float scaleX, final float skewY, final float skewX, final float scaleY, final float translateX, final float translateY) {
    state.worldTransform.m00 = scaleX;
    state.worldTransform.m01 = skewY;
    state.worldTransform.m10 = skewX;
    state.worldTransform.m11 = scaleY;
    state.worldTransform.m02 = translateX;
    state.worldTransform.m12 = translateY;
  }

  public void setLineWidth(final int lineWidth) {
    state.backgroundColor = lineWidth;
  }

  /**
   * getTransform multiplies these two values by the scale and subtracts them as the translation,
   * and setWindowOrg routes here.
   */
  public void setOrigin(final int dc, final int saveCount) {
    state.saveCount   = dc;
    state.windowOrgX = saveCount;
  }

  public void strokeRect(final int x, final int y, final int width, final int height) {
  }

  public void drawCoords(final int[] coords, final int offset , final int length) {
  }

  public int getMiterLimit() {
    return state.mapMode;
  }

  public void restoreState() {
    // Pops without a check, so a call with no matching saveState throws EmptyStackException.
    state = (GraphicsState) stateStack.pop();
  }

  public void setLineJoin(final int polyFillMode) {
    state.polyFillMode = polyFillMode;
  }

  /**
   * Stores the divisors for getTransform's scale. An axis whose bounds are empty is widened by the
   * absolute value. Example: with left == right == 0, passing -300,200 sets right to 300, and
   * bottom to top + 200 if top equals bottom.
   */
  public void setPixelSize(final int windowOrgY, final int uncompressedData) {
     state.windowOrgY = windowOrgY;
     state.windowExtX = uncompressedData;

     if (boundsLeft == boundsRight) {
         boundsRight += windowOrgY <= 0 ? -windowOrgY : windowOrgY;
     }

     if (boundsTop == boundsBottom) {
         boundsBottom = boundsTop
                             + (uncompressedData <= 0 ? -uncompressedData
                                                  : uncompressedData);
     }
  }

  public void drawPoints(final int[] xCoords, final int yCoords, final int length) {
  }

  public int getLineJoin() {
    return state.polyFillMode;
  }

  public void endPath() {
  }

  public void setCompositeMode(final int lineBytes) {
    state.textAlign = lineBytes;
  }

  /**
   * getTransform reads this offset on an axis only while that axis's source size is non-zero.
   */
  public void setOffset(final int insetX, final int insetY) {
    state.windowExtY   = insetX;
    state.viewportOrgX = insetY;
  }

  public int getShadowX() {
    return state.bkMode;
  }

  public void setShadowX(final int bkMode) {
    state.bkMode = bkMode;
  }

  /**
   * A zero in either dimension makes getTransform fall back to the bounds for that axis.
   */
  public void setSource(final int srcWidth, final int srcHeight) {
    state.viewportOrgY = srcWidth;
    state.viewportExtX = srcHeight;
  }

  public int getAlpha() {
    return state.viewportExtY;
  }

  public void setDashPhase(final int ropMode) {
    state.ropMode = ropMode;
  }

  public int getScaleX() {
    return state.windowOrgY;
  }

  public void setMiterLimit(final int mapMode) {
    state.mapMode = mapMode;
  }

  public int getScaleY() {
    return state.windowExtX;
  }

  public int getTranslateX() {
    return state.saveCount;
  }

  public int getTranslateY() {
    return state.windowOrgX;
  }

  public int getBoundsBottom() {
      return boundsBottom;
  }

  public int getBoundsLeft() {
      return boundsLeft;
  }

  public int getBoundsRight() {
      return boundsRight;
  }

  public int getBoundsTop() {
      return boundsTop;
  }

  public int getSourceX() {
    return state.viewportOrgY;
  }

  public int getSourceY() {
    return state.viewportExtX;
  }

  public int getOffsetX() {
    return state.windowExtY;
  }

  public int getOffsetY() {
   return state.viewportOrgX;
  }

  public int getDashPhase() {
   return state.ropMode;
  }

  /**
   * These setters are aliases that delegate to the setters above and keep the same state fields.
   */
  public void setBkMode(int mode) { setShadowX(mode); }

  public void setMapMode(int mode) { setMiterLimit(mode); }

  public void setRop2(int mode) { setDashPhase(mode); }

  public void setPolyFillMode(int mode) { setLineJoin(mode); }

  public void setWindowOrg(int x, int y) { setOrigin(x, y); }

  public void setWindowExt(int x, int y) { setPixelSize(x, y); }
}
