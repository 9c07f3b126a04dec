/*
 * Image button that is tinted with a translucent white color filter while pressed and cleared when
 * the touch ends. Every event is still passed to the normal button handling, so clicks keep
 * working.
 */
package com.fennelin.onestart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

public class ClickImageButton extends AppCompatImageButton {
    public ClickImageButton(Context context) {
        super(context);
    }

    public ClickImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            //按下
            case MotionEvent.ACTION_DOWN:
                // The single-color filter draws translucent white over the image's pixels.
                setColorFilter(0x99ffffff);
                break;
            //不移动，正常抬起
            case MotionEvent.ACTION_UP:
                setColorFilter(null);
                break;
            //移动抬起
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture must also clear the tint, or the button would stay tinted.
                setColorFilter(null);
                break;
        }
        return super.onTouchEvent(event);
    }
}
