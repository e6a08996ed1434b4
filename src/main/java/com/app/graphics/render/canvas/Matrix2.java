/*
 * Holds a 2D affine transform as six doubles, with m02 and m12 as the translation. Canvas2 builds
 * these for its scale-and-translate result and keeps one as the world transform, which it updates
 * through concatenate or by setting the fields directly.
 */
package com.app.graphics.render.canvas;

public class Matrix2 {

    public double m00;
    public double m01;
    public double m10;
    public double m11;
    public double m02;
    public double m12;

    public Matrix2(final double m00, final double m01, final double m10, final double m11, final double m02, final double m12) {
        this.m00 = m00;
        this.m01 = m01;
        this.m10 = m10;
        this.m11 = m11;
        this.m02 = m02;
        this.m12 = m12;
    }

    /**
     * Replaces this matrix with this times the argument, so the argument is applied after this
     * one. Example: a translation by 10 concatenated with a scale of 2 gives m00 = m11 = 2 and m02
     * = 20.
     */
    public void concatenate(final double m00, final double m01, final double m10, final double m11, final double m02, final double m12)
    {
        final double n00 = this.m00 * m00 + this.m01 * m10 + 0.0 * m02;
        final double n01 = this.m00 * m01 + this.m01 * m11 + 0.0 * m12;
        final double n10 = this.m10 * m00 + this.m11 * m10 + 0.0 * m02;
        final double n11 = this.m10 * m01 + this.m11 * m11 + 0.0 * m12;
        final double n02 = this.m02 * m00 + this.m12 * m10 + 1.0 * m02;
        final double n12 = this.m02 * m01 + this.m12 * m11 + 1.0 * m12;
        this.m00 = n00;
        this.m01 = n01;
        this.m10 = n10;
        this.m11 = n11;
        this.m02 = n02;
        this.m12 = n12;
    }

    public void applyTo(final double x, final double y, final double dx, final double dy, final double scaledX, final double scaledY) {
  }

}
