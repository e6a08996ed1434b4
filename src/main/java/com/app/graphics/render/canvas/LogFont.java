/*
 * Holds the fields of a logical font record as readLogFont fills them, plus the reader that made
 * it.
 */
package com.app.graphics.render.canvas;

class LogFont
	{
	final WmfReader reader;
	
	int height;
	int width;
	int faceNameLength;
	int escapement;
		int orientation;
		int weight;
		int italic;
		int underline;
		int strikeOut;
		int charSet;
		String faceName;
	
	LogFont(WmfReader reader)
		{
		this.reader = reader;
		}
	}
