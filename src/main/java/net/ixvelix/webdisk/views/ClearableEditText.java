package net.ixvelix.webdisk.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import net.ixvelix.webdisk.R;

/**
 * Custom EditText Widget to display a clear button inside text field
 */
public class ClearableEditText extends EditText implements TextWatcher, EditText.OnFocusChangeListener, EditText.OnTouchListener {
    private Drawable clearIcon;
    private OnFocusChangeListener focusListener;
    private OnTouchListener touchListener;

    // constructors
    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Initialize control properties
     */
    private void init() {
        // Index 2 is the right-hand slot of the left, top, right, bottom compound drawables. A
        // right drawable set in XML becomes the clear icon; otherwise the bundled icon is used.
        clearIcon = getCompoundDrawables()[2];

        if (clearIcon == null)
            clearIcon = getResources().getDrawable(R.drawable.edittext_clear);

        // setCompoundDrawables draws with the drawable's own bounds, so without this the icon
        // would have no size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // The icon starts hidden and is shown only while the field is focused and has text.
        setClearIconVisible(false);

        // These go to super because this class overrides both setters to store outside listeners.
        // Calling its own setters would never register this view with the widget.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * Check if a text is empty
     *
     * @param text
     *            CharSequence
     * @return boolean
     */
    private boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Checks if widget has text
     *
     * @param text
     *            CharSequence
     * @return boolean
     */
    private boolean hasText(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * Toggle the visibility of clear button inside the textfield
     *
     * @param visible
     *            boolean
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable clear = visible ? clearIcon : null;

        // Only the right slot changes; the left, top and bottom drawables are passed back as they
        // are.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], clear, getCompoundDrawables()[3]);
    }

    /**
     * Gaining focus shows the icon only if there is text; losing focus always hides it. The stored
     * outside listener is called afterwards in both cases.
     */
    @Override
    public void onFocusChange(View view, boolean visible) {
        // check if control has focus already
        if(visible)
            // check if there is some text
            setClearIconVisible(hasText(getText()));

        else
            setClearIconVisible(false);

        if(focusListener != null)
            focusListener.onFocusChange(view, visible);
    }

    /**
     * A clear tap is an ACTION_UP over the icon while it is visible. The hit area is the icon's
     * width just inside the right padding, e.g. width 300, padding 10 and icon 24 give x > 266. A
     * clear tap is consumed; other events go to the outside listener, or return false if none is
     * set.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result = false;

        // touch event to handle clear button: released over the clear icon
        boolean isClear = getCompoundDrawables()[2] != null
                && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingRight()
                    - clearIcon.getIntrinsicWidth();

        if (isClear){
            setText("");
            // set the result to true
            result = true;
        } else if(touchListener != null) {
            // or check if listener set for toucher
            result = touchListener.onTouch(view, event);
        }

        return result;

    }

    @Override
    public void afterTextChanged(Editable s) {
        // do-nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // do-nothing
    }

    /**
     * This only runs while focused, so text set from code on an unfocused field does not show the
     * icon.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // check if control has focus
        if(isFocused())
            setClearIconVisible(hasText(s));
    }

    /**
     * Change the default focus listener
     *
     * @param listener
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        // The listener is only stored here; onFocusChange forwards events to it.
        focusListener = listener;
    }

    /**
     * Change the default touch listener
     *
     * @param listener
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }
}
