/*
 * An EditText that shows a clear icon as its right compound drawable. The text watcher and focus
 * changes both call updateClearIcon, which shows the icon only while the box is focused and holds
 * text. onTouchEvent treats an ACTION_UP inside the right drawable's band as a tap on the icon.
 * The left, top and bottom drawables are passed through unchanged.
 */
package com.elsanix.jingbang.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除图标的输入框: the icon shows at the right while the box has focus and text; tapping it
 * empties the box.
 */
public class EditTextContent extends EditText {

    private Drawable clearIcon;

    public EditTextContent(Context context) {
        super(context);
        init();
    }

    public EditTextContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is sized to 1.2 times the text size in pixels, e.g. 48 px text gives a 57 px
        // square. setCompoundDrawables needs these bounds set beforehand.
        int size = (int) (getTextSize() * 1.2f);
        clearIcon.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting state; without focus, the icon starts hidden.
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    private void updateClearIcon() {
        // Skips any call made before init has loaded the icon.
        if (clearIcon == null)
            return;
        Drawable[] drawables = getCompoundDrawables();
        boolean show = hasFocus() && length() > 0;
        // Index 2 is the right drawable; the others are handed back as they are.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // 点在右侧图标上
            if (event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
                // setText fires the watcher, which hides the icon again.
                setText("");
                // Returning true consumes the up event, so the default handling does not see this
                // tap.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
