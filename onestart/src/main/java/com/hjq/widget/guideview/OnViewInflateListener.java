package com.hjq.widget.guideview;

import android.view.View;

/**
 * 触发回调，如果overLay需要使用现有的布局实例
 * Call back listener for ViewGroup to inject views
 *
 */
public interface OnViewInflateListener {

    /**
     * Receives the overlay view so callers can find and set up its children.
     */
    void onViewInflated(View overlay);
}
