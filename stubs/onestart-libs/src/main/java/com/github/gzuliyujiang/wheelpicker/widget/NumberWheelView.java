// Stand-in for AndroidPicker: a wheel of numbers, built on the platform's NumberPicker.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class NumberWheelView extends NumberPicker {

    private final List<Integer> mNumbers = new ArrayList<>();

    public NumberWheelView(Context context) {
        this(context, null);
    }

    public NumberWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /** The numbers from min to max by step, each written as format gives it. */
    public void setRange(int min, int max, int step, Format format) {
        mNumbers.clear();
        for (int number = min; number <= max; number += Math.max(1, step)) {
            mNumbers.add(number);
        }
        String[] texts = new String[mNumbers.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = format.format(mNumbers.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, texts.length - 1));
        if (texts.length > 0) {
            setDisplayedValues(texts);
        }
        setWrapSelectorWheel(false);
    }

    /** Moves to the largest number not above this one (or the first). */
    public void setCurrentNumber(int number) {
        int position = 0;
        for (int i = 0; i < mNumbers.size(); i++) {
            if (mNumbers.get(i) <= number) {
                position = i;
            }
        }
        setValue(position);
    }

    public int getCurrentNumber() {
        return mNumbers.isEmpty() ? 0 : mNumbers.get(getValue());
    }

    /** The platform wheel always shows three rows. */
    public void setVisibleItemCount(int count) {
    }

    public interface Format {
        String format(int number);
    }
}
