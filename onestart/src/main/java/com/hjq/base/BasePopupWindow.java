/*
 * Wraps PopupWindow so that show and dismiss events reach any number of added listeners, and adds
 * a chained Builder for configuring it. The Builder stores content view, size, vertical offset and
 * listeners. create() makes the popup through the overridable createPopupWindow, sizes it, makes
 * it focusable with a transparent background and copies listeners over. showAsDropDown on the
 * builder creates the popup on first use and anchors it below a view, using the stored vertical
 * offset.
 */
package com.hjq.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.hjq.base.action.ClickAction;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : PopupWindow 技术基类
 */
public class BasePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    /**
     * The popup's own listener lists, read by the showAsDropDown override and by onDismiss.
     */
    private final List<BasePopupWindow.OnShowListener> mShowListeners = new ArrayList<>();
    private final List<BasePopupWindow.OnDismissListener> mDismissListeners = new ArrayList<>();

    public BasePopupWindow(Context context) {
        // Registering itself as the platform dismiss listener is how onDismiss below gets called;
        // an outside setOnDismissListener call would replace this.
        super(context);
        // 系统的监听只能设置一个，这里统一转发给添加进来的监听器
        super.setOnDismissListener(this);
    }

    public void addOnShowListener(BasePopupWindow.OnShowListener listener) {
        mShowListeners.add(listener);
    }

    public void addOnDismissListener(BasePopupWindow.OnDismissListener listener) {
        mDismissListeners.add(listener);
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        // An already showing popup, or one without content, is skipped before listeners run, so
        // show listeners fire at most once per display.
        if (isShowing() || getContentView() == null) {
            return;
        }
        // Show listeners run before the popup is actually placed on screen. The list is copied so
        // a listener may remove itself.
        for (BasePopupWindow.OnShowListener listener : new ArrayList<>(mShowListeners)) {
            listener.onShow(this);
        }
        super.showAsDropDown(anchor, xOff, yOff, gravity);
    }

    /**
     * {@link PopupWindow.OnDismissListener}
     */
    @Override
    public void onDismiss() {
        // A copy is iterated so listeners can change the list during the callback.
        for (BasePopupWindow.OnDismissListener listener : new ArrayList<>(mDismissListeners)) {
            listener.onDismiss(this);
        }
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements ClickAction {

        /**
         * Top-start gravity aligns the popup's start edge with the anchor's start edge.
         */
        private static final int DEFAULT_ANCHORED_GRAVITY = Gravity.TOP | Gravity.START;

        /** Activity 对象 */
        private final Activity mActivity;
        /** Context 对象 */
        private final Context mContext;
        /** PopupWindow 对象 */
        private BasePopupWindow mPopupWindow;
        /** PopupWindow 布局 */
        private View mContentView;

        /** 宽度和高度 */
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        /** 垂直偏移 */
        private int mYOffset;

        /** PopupWindow Show、Dismiss 监听 */
        private final List<BasePopupWindow.OnShowListener> mShowListeners = new ArrayList<>();
        private final List<BasePopupWindow.OnDismissListener> mDismissListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
            // mActivity is null when the context does not unwrap to an Activity; the builder's
            // showAsDropDown then never shows the popup.
            mActivity = getActivity(context);
        }

        /**
         * 设置布局
         */
        public B setContentView(@LayoutRes int id) {
            // 传 new FrameLayout，XML 根布局的 LayoutParams 才不会为空，宽高参数才能解析出来
            return setContentView(LayoutInflater.from(mContext).inflate(id, new FrameLayout(mContext), false));
        }

        public B setContentView(View view) {
            mContentView = view;

            // Once created, only the content is replaced; width and height are not read again from
            // the new layout.
            if (isCreated()) {
                mPopupWindow.setContentView(view);
                return (B) this;
            }

            ViewGroup.LayoutParams layoutParams = mContentView.getLayoutParams();
            // Same rule as the dialog builder: the layout size is used only while both dimensions
            // are still WRAP_CONTENT. Unlike the dialog builder, no gravity is taken from the
            // layout.
            if (layoutParams != null && mWidth == ViewGroup.LayoutParams.WRAP_CONTENT && mHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // 如果当前 PopupWindow 的宽高设置了自适应，就以布局中设置的宽高为主
                setWidth(layoutParams.width);
                setHeight(layoutParams.height);
            }
            return (B) this;
        }

        public B setWidth(int width) {
            mWidth = width;
            if (isCreated()) {
                mPopupWindow.setWidth(width);
            }
            return (B) this;
        }

        public B setHeight(int height) {
            mHeight = height;
            if (isCreated()) {
                mPopupWindow.setHeight(height);
            }
            return (B) this;
        }

        /**
         * 设置垂直偏移
         */
        public B setYOffset(int offset) {
            // Read on each showAsDropDown call, so a new offset applies from the next display and
            // does not move a popup already on screen.
            mYOffset = offset;
            return (B) this;
        }

        /**
         * 添加显示监听
         */
        public B addOnShowListener(BasePopupWindow.OnShowListener listener) {
            // Also kept on the builder so that a popup made by a later create() receives it.
            mShowListeners.add(listener);
            if (isCreated()) {
                mPopupWindow.addOnShowListener(listener);
            }
            return (B) this;
        }

        /**
         * 添加销毁监听
         */
        public B addOnDismissListener(BasePopupWindow.OnDismissListener listener) {
            mDismissListeners.add(listener);
            if (isCreated()) {
                mPopupWindow.addOnDismissListener(listener);
            }
            return (B) this;
        }

        /**
         * 创建
         */
        public BasePopupWindow create() {
            // 判断布局是否为空
            if (mContentView == null) {
                throw new IllegalArgumentException("are you ok?");
            }

            // 如果当前正在显示
            if (isShowing()) {
                // A visible earlier popup is dismissed before mPopupWindow is replaced by a new
                // one.
                dismiss();
            }

            mPopupWindow = createPopupWindow(mContext);
            mPopupWindow.setContentView(mContentView);
            mPopupWindow.setWidth(mWidth);
            mPopupWindow.setHeight(mHeight);
            // Focusable means the popup takes input focus, so keys such as back go to it rather
            // than to the Activity beneath.
            mPopupWindow.setFocusable(true);
            // ColorDrawable(0) is a fully transparent background, so only the content view's own
            // drawing is visible.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

            // The popup is new, so each listener stored on the builder is added to it once.
            for (BasePopupWindow.OnShowListener listener : mShowListeners) {
                mPopupWindow.addOnShowListener(listener);
            }
            for (BasePopupWindow.OnDismissListener listener : mDismissListeners) {
                mPopupWindow.addOnDismissListener(listener);
            }

            return mPopupWindow;
        }

        /**
         * 创建 PopupWindow 对象（子类可以重写此方法来改变 PopupWindow 类型）
         */
        protected BasePopupWindow createPopupWindow(Context context) {
            return new BasePopupWindow(context);
        }

        /**
         * 显示为下拉
         */
        public void showAsDropDown(View anchor) {
            // Nothing is shown once the host Activity is missing, finishing or destroyed.
            if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                return;
            }

            if (!isCreated()) {
                create();
            }
            // The horizontal offset is always 0. The call goes through the BasePopupWindow
            // override, so an already showing popup is left alone and show listeners fire first.
            mPopupWindow.showAsDropDown(anchor, 0, mYOffset, DEFAULT_ANCHORED_GRAVITY);
        }

        /**
         * 销毁当前 PopupWindow
         */
        public void dismiss() {
            // Unlike the dialog builder, there is no Activity check; dismissal depends only on the
            // popup existing.
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }

        /**
         * 当前 PopupWindow 是否创建了
         */
        public boolean isCreated() {
            return mPopupWindow != null;
        }

        /**
         * 当前 PopupWindow 是否显示了
         */
        public boolean isShowing() {
            return isCreated() && mPopupWindow.isShowing();
        }

        /**
         * 获取 PopupWindow 对象（在 create 之前为空）
         */
        public BasePopupWindow getPopupWindow() {
            return mPopupWindow;
        }

        /**
         * 根据 id 查找 View
         */
        @Override
        public <V extends View> V findViewById(@IdRes int id) {
            if (mContentView == null) {
                // 没有 setContentView 就想 findViewById ?
                throw new IllegalStateException("are you ok?");
            }
            return mContentView.findViewById(id);
        }

        /**
         * Same unwrapping as in BaseDialog.Builder: this follows getBaseContext until an Activity
         * is found, and returns null otherwise.
         */
        private static Activity getActivity(Context context) {
            do {
                if (context instanceof Activity) {
                    return (Activity) context;
                } else if (context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                } else {
                    return null;
                }
            } while (context != null);
            return null;
        }
    }

    /**
     * 显示监听器
     */
    public interface OnShowListener {

        /**
         * PopupWindow 显示了
         */
        void onShow(BasePopupWindow popupWindow);
    }

    /**
     * 销毁监听器
     */
    public interface OnDismissListener {

        /**
         * PopupWindow 销毁了
         */
        void onDismiss(BasePopupWindow popupWindow);
    }
}
