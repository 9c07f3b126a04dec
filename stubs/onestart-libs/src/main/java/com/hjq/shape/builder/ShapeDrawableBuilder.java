// Stand-in for ShapeView: builds a view's background (corners, solid or gradient fill per state) from attributes and setters.
package com.hjq.shape.builder;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.hjq.shape.R;

public final class ShapeDrawableBuilder {

    private final View mView;
    private float mRadius;
    private Integer mSolidColor;
    private Integer mSolidPressedColor;
    private Integer mSolidDisabledColor;
    private Integer mSolidSelectedColor;
    private int[] mSolidGradientColors;

    /**
     * This stub reads only the radius and four solid colours. ShapeView also reads stroke,
     * gradient, shadow and per-corner attributes, which have no effect here.
     */
    public ShapeDrawableBuilder(View view, TypedArray array) {
        mView = view;
        mRadius = array.getDimension(R.styleable.ShapeDrawable_shape_radius, 0);
        mSolidColor = color(array, R.styleable.ShapeDrawable_shape_solidColor);
        mSolidPressedColor = color(array, R.styleable.ShapeDrawable_shape_solidPressedColor);
        mSolidDisabledColor = color(array, R.styleable.ShapeDrawable_shape_solidDisabledColor);
        mSolidSelectedColor = color(array, R.styleable.ShapeDrawable_shape_solidSelectedColor);
    }

    private static Integer color(TypedArray array, int index) {
        return array.hasValue(index) ? array.getColor(index, 0) : null;
    }

    /** A left-to-right gradient fill in place of the solid colour. */
    public ShapeDrawableBuilder setSolidGradientColors(int... colors) {
        mSolidGradientColors = colors;
        return this;
    }

    /** Whether anything was set; a view whose builder has nothing keeps its own background. */
    public boolean isSet() {
        return mSolidColor != null || mSolidGradientColors != null || mSolidPressedColor != null
                || mSolidDisabledColor != null || mSolidSelectedColor != null;
    }

    public Drawable buildBackgroundDrawable() {
        StateListDrawable states = new StateListDrawable();
        if (mSolidPressedColor != null) {
            states.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, shape(mSolidPressedColor, false));
        }
        if (mSolidDisabledColor != null) {
            states.addState(new int[]{-android.R.attr.state_enabled}, shape(mSolidDisabledColor, false));
        }
        if (mSolidSelectedColor != null) {
            states.addState(new int[]{android.R.attr.state_selected}, shape(mSolidSelectedColor, false));
        }
        states.addState(new int[]{}, shape(mSolidColor, true));
        return states;
    }

    private GradientDrawable shape(Integer solidColor, boolean normal) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(mRadius);
        if (normal && mSolidGradientColors != null) {
            drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            drawable.setColors(mSolidGradientColors);
        } else {
            drawable.setColor(solidColor != null ? solidColor : 0);
        }
        return drawable;
    }

    public void intoBackground() {
        mView.setBackground(buildBackgroundDrawable());
    }
}
