package com.app.graphics.render.canvas;

/**
 * Base class of the styles that a canvas can select.
 */
public class Style {

    /** Creates a Style instance.*/
    public Style() {
		// Holds no state of its own. Canvas2.setStyle dispatches on the subclass type.
		super();
	}

    /** Default implementation of the apply method does nothing. */
    public void apply() {
	}

}
