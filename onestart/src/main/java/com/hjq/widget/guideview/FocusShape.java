package com.hjq.widget.guideview;

/**
 * 高亮的形状
 * A shape of highlight effect
 *
 */
public enum FocusShape {
    /**
     * 圆形
     */
    CIRCLE,
    /**
     * 圆角矩形
     */
    ROUNDED_RECTANGLE
}
