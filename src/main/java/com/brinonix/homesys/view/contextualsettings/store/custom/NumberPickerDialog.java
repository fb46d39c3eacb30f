package com.brinonix.homesys.view.contextualsettings.store.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

/**
 * A dialog with a title and one NumberPicker over [min, max], starting at the given value and
 * optionally showing labels instead of the numbers. OK hands the picker to the listener
 * (onValueChange with the starting and the picked value); Cancel only closes.
 */
public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final NumberPicker mNumberPicker;
    private final NumberPicker.OnValueChangeListener mListener;
    private final int mInitialValue;

    public NumberPickerDialog(Context context, int titleResId, NumberPicker.OnValueChangeListener listener,
                              int maxValue, int minValue, int value) {
        this(context, titleResId, listener, maxValue, minValue, value, null);
    }

    public NumberPickerDialog(Context context, int titleResId, NumberPicker.OnValueChangeListener listener,
                              int maxValue, int minValue, int value, String[] displayedValues) {
        super(context);
        mListener = listener;
        mInitialValue = value;

        setTitle(titleResId);

        mNumberPicker = new NumberPicker(context);
        mNumberPicker.setMinValue(minValue);
        mNumberPicker.setMaxValue(maxValue);
        if (displayedValues != null) {
            // Set after the range, which the labels must cover (one label per value).
            mNumberPicker.setDisplayedValues(displayedValues);
        }
        mNumberPicker.setValue(value);
        mNumberPicker.setWrapSelectorWheel(false);
        // Picking by scrolling only, with no soft keyboard.
        mNumberPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        FrameLayout frame = new FrameLayout(context);
        frame.addView(mNumberPicker, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setView(frame);

        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && mListener != null) {
            mListener.onValueChange(mNumberPicker, mInitialValue, mNumberPicker.getValue());
        }
    }
}
