/*
 * An EditText that shows a clear icon at its right edge while it has focus and holds text; a touch
 * released on that icon empties the field. Visibility is recomputed on every text change and every
 * focus change. An optional listener hears each text change and each loss of focus. The right
 * compound drawable slot belongs to the icon, while the left, top and bottom drawables are kept.
 */
package com.draterio.android.insurance.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除按钮，点击清空
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener {

    public interface OnEditTextListener {
        void onLostFocus(View v);

        void onTextChanged(CharSequence s);
    }

    private Drawable clearDrawable;
    private OnEditTextListener onEditTextListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sized to 1.2 times the text size, so 20 px text gives a 24 px square;
        // setCompoundDrawables needs these bounds set beforehand.
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        // Starts hidden; focus and text changes show it later.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // hasFocus() is checked because text may change while unfocused, for example
                // through setText from code, and the icon must then stay hidden.
                setClearIconVisible(hasFocus() && s.length() > 0);
                if (onEditTextListener != null) {
                    onEditTextListener.onTextChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setMaxLength(int maxLength) {
        // Replaces the whole filter array, including any maxLength set in XML.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setOnEditTextListener(OnEditTextListener listener) {
        onEditTextListener = listener;
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // Only the right drawable is swapped; the other three are passed back as they were.
        setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit band runs from where the right padding region starts to the inner padding edge,
        // since getTotalPaddingRight includes the icon. With width 300, total right padding 60 and
        // plain right padding 10, x between 240 and 290 clears. Only ACTION_UP counts, and only
        // while the icon shows.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            // setText fires the TextWatcher, which hides the icon as the length drops to 0 and
            // passes the empty text to the listener; returning true keeps the touch from the
            // EditText.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus hides the icon, whatever the text.
        setClearIconVisible(hasFocus && length() > 0);
        if (!hasFocus && onEditTextListener != null) {
            onEditTextListener.onLostFocus(v);
        }
    }
}
