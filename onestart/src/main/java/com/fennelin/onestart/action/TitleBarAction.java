/*
 * Gives a screen default title-bar behaviour: empty click callbacks, setters and getters that
 * forward to the TitleBar from getTitleBar, and a recursive search for the bar in a view tree.
 * Every forwarding method checks for a missing bar first. Without a bar, setters do nothing and
 * getters return "" or null.
 */
package com.fennelin.onestart.action;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

/**
 * 标题栏意图
 */
public interface TitleBarAction extends OnTitleBarListener {

    /**
     * May return null. Each default below calls it twice, once to check and once to use it, so it
     * should be cheap or cached.
     */
    TitleBar getTitleBar();

    /**
     * 左项被点击
     */
    @Override
    default void onLeftClick(TitleBar titleBar) {}

    /**
     * 标题被点击
     */
    @Override
    default void onTitleClick(TitleBar titleBar) {}

    /**
     * 右项被点击
     */
    @Override
    default void onRightClick(TitleBar titleBar) {}

    default void setTitle(@StringRes int id) {
        if (getTitleBar() != null) {
            getTitleBar().setTitle(id);
        }
    }

    default void setTitle(CharSequence title) {
        if (getTitleBar() != null) {
            getTitleBar().setTitle(title);
        }
    }

    default void setLeftTitle(@StringRes int id) {
        if (getTitleBar() != null) {
            getTitleBar().setLeftTitle(id);
        }
    }

    default void setLeftTitle(CharSequence text) {
        if (getTitleBar() != null) {
            getTitleBar().setLeftTitle(text);
        }
    }

    default CharSequence getLeftTitle() {
        return getTitleBar() != null ? getTitleBar().getLeftTitle() : "";
    }

    default void setRightTitle(@StringRes int id) {
        if (getTitleBar() != null) {
            getTitleBar().setRightTitle(id);
        }
    }

    default void setRightTitle(CharSequence text) {
        if (getTitleBar() != null) {
            getTitleBar().setRightTitle(text);
        }
    }

    default CharSequence getRightTitle() {
        return getTitleBar() != null ? getTitleBar().getRightTitle() : "";
    }

    default void setLeftIcon(@DrawableRes int id) {
        if (getTitleBar() != null) {
            getTitleBar().setLeftIcon(id);
        }
    }

    default void setLeftIcon(Drawable drawable) {
        if (getTitleBar() != null) {
            getTitleBar().setLeftIcon(drawable);
        }
    }

    default Drawable getLeftIcon() {
        return getTitleBar() != null ? getTitleBar().getLeftIcon() : null;
    }

    default void setRightIcon(@DrawableRes int id) {
        if (getTitleBar() != null) {
            getTitleBar().setRightIcon(id);
        }
    }

    default void setRightIcon(Drawable drawable) {
        if (getTitleBar() != null) {
            getTitleBar().setRightIcon(drawable);
        }
    }

    default Drawable getRightIcon() {
        return getTitleBar() != null ? getTitleBar().getRightIcon() : null;
    }

    /**
     * 递归获取 ViewGroup 中的 TitleBar 对象
     */
    default TitleBar obtainTitleBar(ViewGroup group) {
        if (group == null) {
            return null;
        }
        // The search is depth-first in child order, and a matching child wins before later
        // siblings are looked at. Say the first child is a group holding a bar and the second
        // child is a bar: the nested bar is returned.
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof TitleBar) {
                return (TitleBar) view;
            }
            if (view instanceof ViewGroup) {
                TitleBar titleBar = obtainTitleBar((ViewGroup) view);
                // A subtree with no bar gives null, and the loop moves on to the next sibling.
                if (titleBar != null) {
                    return titleBar;
                }
            }
        }
        return null;
    }
}
