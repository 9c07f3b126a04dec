package com.hjq.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.hjq.base.action.AnimAction;
import com.hjq.base.action.ClickAction;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : PopupWindow 技术基类
 */
public class BasePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    private final Context mContext;
    private final List<BasePopupWindow.OnShowListener> mShowListeners = new ArrayList<>();
    private final List<BasePopupWindow.OnDismissListener> mDismissListeners = new ArrayList<>();

    public BasePopupWindow(Context context) {
        super(context);
        mContext = context;
        // 系统的监听只能设置一个，这里统一转发给添加进来的监听器
        super.setOnDismissListener(this);
    }

    public Context getContext() {
        return mContext;
    }

    public void addOnShowListener(BasePopupWindow.OnShowListener listener) {
        mShowListeners.add(listener);
    }

    public void addOnDismissListener(BasePopupWindow.OnDismissListener listener) {
        mDismissListeners.add(listener);
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        if (isShowing() || getContentView() == null) {
            return;
        }
        for (BasePopupWindow.OnShowListener listener : new ArrayList<>(mShowListeners)) {
            listener.onShow(this);
        }
        super.showAsDropDown(anchor, xOff, yOff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (isShowing() || getContentView() == null) {
            return;
        }
        for (BasePopupWindow.OnShowListener listener : new ArrayList<>(mShowListeners)) {
            listener.onShow(this);
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * {@link PopupWindow.OnDismissListener}
     */
    @Override
    public void onDismiss() {
        for (BasePopupWindow.OnDismissListener listener : new ArrayList<>(mDismissListeners)) {
            listener.onDismiss(this);
        }
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements ClickAction {

        private static final int DEFAULT_ANCHORED_GRAVITY = Gravity.TOP | Gravity.START;

        /** Activity 对象 */
        private final Activity mActivity;
        /** Context 对象 */
        private final Context mContext;
        /** PopupWindow 对象 */
        private BasePopupWindow mPopupWindow;
        /** PopupWindow 布局 */
        private View mContentView;

        /** 动画样式 */
        private int mAnimStyle = AnimAction.ANIM_DEFAULT;
        /** 宽度和高度 */
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        /** 重心位置 */
        private int mGravity = DEFAULT_ANCHORED_GRAVITY;
        /** 水平偏移 */
        private int mXOffset;
        /** 垂直偏移 */
        private int mYOffset;

        /** 是否可触摸、是否有焦点、点击外层是否消失 */
        private boolean mTouchable = true;
        private boolean mFocusable = true;
        private boolean mOutsideTouchable = false;

        /** PopupWindow Show、Dismiss 监听 */
        private final List<BasePopupWindow.OnShowListener> mShowListeners = new ArrayList<>();
        private final List<BasePopupWindow.OnDismissListener> mDismissListeners = new ArrayList<>();

        /** 点击事件集合 */
        private final SparseArray<BasePopupWindow.OnClickListener<?>> mClickArray = new SparseArray<>();

        public Builder(Context context) {
            mContext = context;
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

            if (isCreated()) {
                mPopupWindow.setContentView(view);
                return (B) this;
            }

            ViewGroup.LayoutParams layoutParams = mContentView.getLayoutParams();
            if (layoutParams != null && mWidth == ViewGroup.LayoutParams.WRAP_CONTENT && mHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // 如果当前 PopupWindow 的宽高设置了自适应，就以布局中设置的宽高为主
                setWidth(layoutParams.width);
                setHeight(layoutParams.height);
            }
            return (B) this;
        }

        public B setGravity(int gravity) {
            mGravity = gravity;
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
         * 设置水平偏移
         */
        public B setXOffset(int offset) {
            mXOffset = offset;
            return (B) this;
        }

        /**
         * 设置垂直偏移
         */
        public B setYOffset(int offset) {
            mYOffset = offset;
            return (B) this;
        }

        /**
         * 设置动画，已经封装好几种样式，具体可见{@link AnimAction}类
         */
        public B setAnimStyle(@StyleRes int id) {
            mAnimStyle = id;
            if (isCreated()) {
                mPopupWindow.setAnimationStyle(id);
            }
            return (B) this;
        }

        public B setTouchable(boolean touchable) {
            mTouchable = touchable;
            if (isCreated()) {
                mPopupWindow.setTouchable(touchable);
            }
            return (B) this;
        }

        public B setFocusable(boolean focusable) {
            mFocusable = focusable;
            if (isCreated()) {
                mPopupWindow.setFocusable(focusable);
            }
            return (B) this;
        }

        public B setOutsideTouchable(boolean touchable) {
            mOutsideTouchable = touchable;
            if (isCreated()) {
                mPopupWindow.setOutsideTouchable(touchable);
            }
            return (B) this;
        }

        /**
         * 添加显示监听
         */
        public B addOnShowListener(BasePopupWindow.OnShowListener listener) {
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
         * 设置点击事件，回调时带上 PopupWindow 对象
         */
        public <V extends View> B setOnClickListener(@IdRes int id, BasePopupWindow.OnClickListener<V> listener) {
            mClickArray.put(id, listener);
            if (isCreated()) {
                View view = mPopupWindow.getContentView().findViewById(id);
                if (view != null) {
                    view.setOnClickListener(new ViewClickWrapper(mPopupWindow, listener));
                }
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
                dismiss();
            }

            mPopupWindow = createPopupWindow(mContext);
            mPopupWindow.setContentView(mContentView);
            mPopupWindow.setWidth(mWidth);
            mPopupWindow.setHeight(mHeight);
            if (mAnimStyle != AnimAction.ANIM_DEFAULT) {
                mPopupWindow.setAnimationStyle(mAnimStyle);
            }
            mPopupWindow.setFocusable(mFocusable);
            mPopupWindow.setTouchable(mTouchable);
            mPopupWindow.setOutsideTouchable(mOutsideTouchable);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

            for (BasePopupWindow.OnShowListener listener : mShowListeners) {
                mPopupWindow.addOnShowListener(listener);
            }
            for (BasePopupWindow.OnDismissListener listener : mDismissListeners) {
                mPopupWindow.addOnDismissListener(listener);
            }

            for (int i = 0; i < mClickArray.size(); i++) {
                View view = mContentView.findViewById(mClickArray.keyAt(i));
                if (view != null) {
                    view.setOnClickListener(new ViewClickWrapper(mPopupWindow, mClickArray.valueAt(i)));
                }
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
            if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                return;
            }

            if (!isCreated()) {
                create();
            }
            mPopupWindow.showAsDropDown(anchor, mXOffset, mYOffset, mGravity);
        }

        /**
         * 显示在指定位置
         */
        public void showAtLocation(View parent) {
            if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                return;
            }

            if (!isCreated()) {
                create();
            }
            mPopupWindow.showAtLocation(parent, mGravity, mXOffset, mYOffset);
        }

        /**
         * 销毁当前 PopupWindow
         */
        public void dismiss() {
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

        public Context getContext() {
            return mContext;
        }

        public Activity getActivity() {
            return mActivity;
        }

        /**
         * 获取 PopupWindow 对象（在 create 之前为空）
         */
        public BasePopupWindow getPopupWindow() {
            return mPopupWindow;
        }

        /**
         * 获取 PopupWindow 的根布局
         */
        public View getContentView() {
            return mContentView;
        }

        public String getString(@StringRes int id) {
            return mContext.getString(id);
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
     * 点击事件包装类，回调时带上 PopupWindow 对象
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final class ViewClickWrapper implements View.OnClickListener {

        private final BasePopupWindow mPopupWindow;
        private final BasePopupWindow.OnClickListener mListener;

        private ViewClickWrapper(BasePopupWindow popupWindow, BasePopupWindow.OnClickListener<?> listener) {
            mPopupWindow = popupWindow;
            mListener = listener;
        }

        @Override
        public final void onClick(View view) {
            mListener.onClick(mPopupWindow, view);
        }
    }

    /**
     * 点击监听器
     */
    public interface OnClickListener<V extends View> {
        void onClick(BasePopupWindow popupWindow, V view);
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
