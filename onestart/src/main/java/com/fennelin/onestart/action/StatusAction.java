/*
 * Drives a StatusLayout through loading, empty, error and done states with default methods. Every
 * call does nothing when getStatusLayout returns null.
 */
package com.fennelin.onestart.action;

import android.graphics.drawable.Drawable;

import com.fennelin.onestart.widget.StatusLayout;

/**
 * 状态布局意图
 */
public interface StatusAction {

    StatusLayout getStatusLayout();

    /**
     * 显示加载中
     */
    default void showLoading() {
        showLayout(null, "加载中...", null);
    }

    /**
     * 显示加载完成
     */
    default void showComplete() {
        StatusLayout layout = getStatusLayout();
        // Hide is sent only to a layout that is showing.
        if (layout != null && layout.isShow()) {
            layout.hide();
        }
    }

    /**
     * 显示空提示
     */
    default void showEmpty() {
        showLayout(null, "暂无数据", null);
    }

    /**
     * 显示错误提示，点击重试
     */
    default void showError(StatusLayout.OnRetryListener listener) {
        showLayout(null, "请求出错，点击重试", listener);
    }

    default void showLayout(Drawable drawable, CharSequence hint, StatusLayout.OnRetryListener listener) {
        StatusLayout layout = getStatusLayout();
        if (layout == null) {
            return;
        }
        layout.show();
        layout.setIcon(drawable);
        layout.setHint(hint);
        // The loading and empty states pass a null listener; only showError hands over one for
        // retry.
        layout.setOnRetryListener(listener);
    }
}
