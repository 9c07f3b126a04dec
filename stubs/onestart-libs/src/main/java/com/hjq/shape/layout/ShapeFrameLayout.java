// Stand-in for ShapeView: a FrameLayout with shape attributes; the app only names the type.
package com.hjq.shape.layout;

import android.content.Context;

import android.widget.FrameLayout;

public class ShapeFrameLayout extends FrameLayout {

    public ShapeFrameLayout(Context context) {
        super(context);
    }
}
