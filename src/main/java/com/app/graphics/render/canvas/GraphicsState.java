package com.app.graphics.render.canvas;

/**
 * The GraphicsState maintains the current state while a WMF file is
 * being processed.
 */
public class GraphicsState
	implements Cloneable
	{
	final Canvas2 renderer;

	protected GraphicsState(Canvas2 renderer)
		{
		this.renderer = renderer;
		this.mapMode = 2;
		this.worldTransform = new Matrix2(1.0, 0.0, 0.0, 1.0, 0.0, 0.0);
		}

	GraphicsState copy()
		{
		try
			{
			GraphicsState copy = (GraphicsState)clone();
			// The transform is changed in place, so the copy gets its own.
			copy.worldTransform = new Matrix2(worldTransform.m00, worldTransform.m01, worldTransform.m10, worldTransform.m11, worldTransform.m02, worldTransform.m12);
			return copy;
			}
		catch(CloneNotSupportedException e)
			{
			throw new Error("Unexpected exception: CloneNotSupportedException");
			}
		}

	Matrix2 worldTransform;

	int saveCount;
	int mapMode;

	int windowOrgX;
	int windowOrgY;
	int windowExtX;
	int windowExtY;

	int viewportOrgX;
	int viewportOrgY;
	int viewportExtX;
	int viewportExtY;

	int polyFillMode;
	int textAlign;

	int ropMode;
	int bkMode;

	int backgroundColor;
	int textColor;

	Pen font;
	Brush pen;
	TextStyle brush;
	}
