/*
 * Interface mixin that wires click listeners onto views, either looked up by id through the
 * implementer's findViewById or passed in directly. Overloads without a listener register the
 * implementer itself, so its onClick receives every click. Ids or views that resolve to null are
 * skipped silently, and the delay variants hand each view to clickDelay instead of setting the
 * listener.
 */
package com.hjq.base.action;

import android.view.View;

import androidx.annotation.IdRes;

/**
 *    desc   : 点击事件意图
 */
public interface ClickAction extends View.OnClickListener {

    <V extends View> V findViewById(@IdRes int id);

    /**
     * Registers this, so the implementing class must override onClick to react.
     */
    default void setOnClickListener(@IdRes int... ids) {
        setOnClickListener(this, ids);
    }

    default void setOnClickListener(View.OnClickListener listener, @IdRes int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    default void setOnClickListener(View... views) {
        setOnClickListener(this, views);
    }

    default void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            // 懒加载的控件可能为空
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * 防重复点击：同一个控件在间隔时间内只响应一次，见 {@link ViewClickDelay}
     */
    default void setOnClickDelay(@IdRes int... ids) {
        setOnClickDelay(this, ids);
    }

    /**
     * Same lookup as setOnClickListener, but each found view goes to clickDelay with the listener.
     */
    default void setOnClickDelay(View.OnClickListener listener, @IdRes int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                ViewClickDelayKt.clickDelay(view, listener);
            }
        }
    }

    default void setOnClickDelay(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                ViewClickDelayKt.clickDelay(view, listener);
            }
        }
    }

    @Override
    default void onClick(View view) {
        // 默认不实现，让子类自己去处理
    }
}
