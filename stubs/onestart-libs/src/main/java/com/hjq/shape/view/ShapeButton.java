// Stand-in for ShapeView: a button whose background comes from its shape attributes (see ShapeDrawableBuilder).
package com.hjq.shape.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.hjq.shape.R;
import com.hjq.shape.builder.ShapeDrawableBuilder;

public class ShapeButton extends AppCompatButton {

    public ShapeButton(Context context) {
        this(context, null);
    }

    public ShapeButton(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.buttonStyle);
    }

    public ShapeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShapeDrawable);
        // This stub builds only the background. ShapeView's button also applies its text colour
        // state attributes.
        ShapeDrawableBuilder builder = new ShapeDrawableBuilder(this, array);
        array.recycle();
        if (builder.isSet()) {
            builder.intoBackground();
        }
    }
}
