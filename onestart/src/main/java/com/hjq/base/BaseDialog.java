/*
 * Builds and manages an AppCompatDialog whose show, cancel and dismiss events are passed on to any
 * number of added listeners. The Builder keeps every setting in its own fields until create().
 * create() makes the dialog through the overridable createDialog, attaches the content view,
 * copies listeners and click handlers, and applies window size, gravity, dim and animation.
 * Setters called after create() also push their value onto the live dialog. show() creates the
 * dialog on first use and does nothing once the host Activity is gone. ViewClickWrapper adapts
 * BaseDialog.OnClickListener to View.OnClickListener so each handler receives the dialog as well
 * as the clicked view.
 */
package com.hjq.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;

import com.hjq.base.action.AnimAction;
import com.hjq.base.action.ClickAction;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : Dialog 技术基类
 */
public class BaseDialog extends AppCompatDialog implements
        DialogInterface.OnShowListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    /**
     * These lists belong to the dialog itself and are read only by onShow, onCancel and onDismiss
     * below; the Builder keeps separate copies so they can be re-added to each new dialog.
     */
    private final List<BaseDialog.OnShowListener> mShowListeners = new ArrayList<>();
    private final List<BaseDialog.OnCancelListener> mCancelListeners = new ArrayList<>();
    private final List<BaseDialog.OnDismissListener> mDismissListeners = new ArrayList<>();

    public BaseDialog(Context context) {
        // Builder.create passes the same BaseDialogTheme style, so both construction paths share
        // one theme.
        this(context, R.style.BaseDialogTheme);
    }

    public BaseDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        // 系统的监听只能设置一个，这里统一转发给添加进来的监听器
        super.setOnShowListener(this);
        // The dialog registers itself as its own platform listener, so calling setOnShowListener,
        // setOnCancelListener or setOnDismissListener from outside would replace this forwarding;
        // use the add methods instead.
        super.setOnCancelListener(this);
        super.setOnDismissListener(this);
    }

    /**
     * 获取 Dialog 的根布局
     */
    public View getContentView() {
        // The content frame holds whatever setContentView attached, so its first child is the view
        // that was passed in; before setContentView the frame is empty and null is returned.
        ViewGroup content = findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return null;
        }
        return content.getChildAt(0);
    }

    /**
     * Duplicates are not checked, so adding the same listener twice makes it fire twice per event.
     */
    public void addOnShowListener(BaseDialog.OnShowListener listener) {
        mShowListeners.add(listener);
    }

    public void addOnCancelListener(BaseDialog.OnCancelListener listener) {
        mCancelListeners.add(listener);
    }

    public void addOnDismissListener(BaseDialog.OnDismissListener listener) {
        mDismissListeners.add(listener);
    }

    /**
     * {@link DialogInterface.OnShowListener}
     */
    @Override
    public void onShow(DialogInterface dialog) {
        // 复制一份，回调中移除监听不会影响遍历
        for (BaseDialog.OnShowListener listener : new ArrayList<>(mShowListeners)) {
            // The dialog passes itself rather than the DialogInterface argument; both are the same
            // object because the dialog registered itself in the constructor.
            listener.onShow(this);
        }
    }

    /**
     * {@link DialogInterface.OnCancelListener}
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        for (BaseDialog.OnCancelListener listener : new ArrayList<>(mCancelListeners)) {
            listener.onCancel(this);
        }
    }

    /**
     * {@link DialogInterface.OnDismissListener}
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        for (BaseDialog.OnDismissListener listener : new ArrayList<>(mDismissListeners)) {
            listener.onDismiss(this);
        }
    }

    /**
     * B is the concrete builder type, for example Builder<MyBuilder>, so every chained setter can
     * return (B) this and keep subclass methods reachable; that cast is the unchecked warning
     * suppressed here.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements ClickAction {

        /** Activity 对象 */
        private final Activity mActivity;
        /** Context 对象 */
        private final Context mContext;
        /** Dialog 对象 */
        private BaseDialog mDialog;
        /** Dialog 布局 */
        private View mContentView;

        /** 动画样式 */
        private int mAnimStyle = AnimAction.ANIM_DEFAULT;
        /** 重心位置 */
        private int mGravity = Gravity.NO_GRAVITY;
        /** 宽度和高度 */
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * WRAP_CONTENT in both fields also works as the "not set" marker that lets setContentView
         * take the size from the layout.
         */
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        /** 背景遮盖层开关 */
        private boolean mBackgroundDimEnabled = true;
        /** 背景遮盖层透明度 */
        private float mBackgroundDimAmount = 0.5f;

        /** 是否能够被取消 */
        private boolean mCancelable = true;
        /** 点击空白是否能够取消  前提是这个对话框可以被取消 */
        private boolean mCanceledOnTouchOutside = true;

        /** Dialog Create 监听 */
        private BaseDialog.OnCreateListener mCreateListener;
        /** Dialog Show、Cancel、Dismiss 监听 */
        private final List<BaseDialog.OnShowListener> mShowListeners = new ArrayList<>();
        private final List<BaseDialog.OnCancelListener> mCancelListeners = new ArrayList<>();
        private final List<BaseDialog.OnDismissListener> mDismissListeners = new ArrayList<>();

        /** 点击事件集合 */
        private final SparseArray<BaseDialog.OnClickListener<?>> mClickArray = new SparseArray<>();

        public Builder(Context context) {
            mContext = context;
            // mActivity is null when the context does not unwrap to an Activity; show() then never
            // displays anything.
            mActivity = getActivity(context);
        }

        /**
         * 设置布局
         */
        public B setContentView(@LayoutRes int id) {
            // 这里解释一下，为什么要传 new FrameLayout，因为如果不这么传的话，XML 的根布局获取到的 LayoutParams 对象会为空，也就会导致宽高参数解析不出来
            return setContentView(LayoutInflater.from(mContext).inflate(id, new FrameLayout(mContext), false));
        }

        public B setContentView(View view) {
            mContentView = view;

            // Once created, only the view is swapped; size and gravity are not read again from the
            // new layout.
            if (isCreated()) {
                mDialog.setContentView(view);
                return (B) this;
            }

            ViewGroup.LayoutParams layoutParams = mContentView.getLayoutParams();
            // The layout size is adopted only while the builder is still at WRAP_CONTENT for both
            // dimensions. For example, an XML root with width match_parent gives
            // setWidth(MATCH_PARENT) and setHeight(WRAP_CONTENT), whereas an earlier setWidth(300)
            // leaves the layout size unused.
            if (layoutParams != null && mWidth == ViewGroup.LayoutParams.WRAP_CONTENT && mHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // 如果当前 Dialog 的宽高设置了自适应，就以布局中设置的宽高为主
                setWidth(layoutParams.width);
                setHeight(layoutParams.height);
            }

            // 如果当前没有设置重心，就自动获取布局重心
            if (mGravity == Gravity.NO_GRAVITY) {
                // Only FrameLayout.LayoutParams carry a gravity, which is why the inflate call
                // uses a FrameLayout parent. A root with layout_gravity bottom sets mGravity to
                // BOTTOM, while UNSPECIFIED_GRAVITY (no layout_gravity) leaves NO_GRAVITY for
                // create() to replace.
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    int gravity = ((FrameLayout.LayoutParams) layoutParams).gravity;
                    if (gravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
                        setGravity(gravity);
                    }
                }
            }
            return (B) this;
        }

        /**
         * 设置动画，已经封装好几种样式，具体可见{@link AnimAction}类
         */
        public B setAnimStyle(@StyleRes int id) {
            // Before create() this value is only stored. create() swaps ANIM_DEFAULT for a real
            // style.
            mAnimStyle = id;
            if (isCreated()) {
                mDialog.getWindow().setWindowAnimations(id);
            }
            return (B) this;
        }

        /**
         * 设置重心位置
         */
        public B setGravity(int gravity) {
            // The value is also written again by applyWindowAttributes, which sets params.gravity
            // from mGravity.
            mGravity = gravity;
            if (isCreated()) {
                Window window = mDialog.getWindow();
                if (window != null) {
                    window.setGravity(gravity);
                }
            }
            return (B) this;
        }

        /**
         * 设置宽度
         */
        public B setWidth(int width) {
            // Before create(), applyWindowAttributes returns at once, so the value is only stored
            // until create() applies it.
            mWidth = width;
            applyWindowAttributes();
            return (B) this;
        }

        /**
         * 设置高度
         */
        public B setHeight(int height) {
            mHeight = height;
            applyWindowAttributes();
            return (B) this;
        }

        /**
         * 是否可以取消
         */
        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            if (isCreated()) {
                mDialog.setCancelable(cancelable);
            }
            return (B) this;
        }

        /**
         * 是否可以通过点击空白区域取消
         */
        public B setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            // A non-cancelable dialog never gets this flag. create() applies the same rule.
            if (isCreated() && mCancelable) {
                mDialog.setCanceledOnTouchOutside(cancel);
            }
            return (B) this;
        }

        /**
         * 设置背景遮盖层开关
         */
        public B setBackgroundDimEnabled(boolean enabled) {
            mBackgroundDimEnabled = enabled;
            applyWindowAttributes();
            return (B) this;
        }

        /**
         * 设置背景遮盖层的透明度（前提条件是背景遮盖层开关必须是为开启状态）
         */
        public B setBackgroundDimAmount(float dimAmount) {
            // This takes effect only while mBackgroundDimEnabled is true, because
            // applyWindowAttributes calls setDimAmount only in that branch.
            mBackgroundDimAmount = dimAmount;
            applyWindowAttributes();
            return (B) this;
        }

        /**
         * 设置创建监听
         */
        public B setOnCreateListener(BaseDialog.OnCreateListener listener) {
            // Only one create listener is held; a later call replaces it. It runs at the very end
            // of create().
            mCreateListener = listener;
            return (B) this;
        }

        /**
         * 添加显示监听
         */
        public B addOnShowListener(BaseDialog.OnShowListener listener) {
            // The builder list keeps the listener so that a dialog made by a later create() gets
            // it too; an existing dialog gets it directly.
            mShowListeners.add(listener);
            if (isCreated()) {
                mDialog.addOnShowListener(listener);
            }
            return (B) this;
        }

        /**
         * 添加取消监听
         */
        public B addOnCancelListener(BaseDialog.OnCancelListener listener) {
            mCancelListeners.add(listener);
            if (isCreated()) {
                mDialog.addOnCancelListener(listener);
            }
            return (B) this;
        }

        /**
         * 添加销毁监听
         */
        public B addOnDismissListener(BaseDialog.OnDismissListener listener) {
            mDismissListeners.add(listener);
            if (isCreated()) {
                mDialog.addOnDismissListener(listener);
            }
            return (B) this;
        }

        /**
         * 设置点击事件，回调时带上 Dialog 对象
         */
        public <V extends View> B setOnClickListener(@IdRes int id, BaseDialog.OnClickListener<V> listener) {
            // After creation the view is looked up through the dialog, and an id that is not
            // present is skipped silently. The stored entry is still used by the next create().
            mClickArray.put(id, listener);
            if (isCreated()) {
                View view = mDialog.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(new ViewClickWrapper(mDialog, listener));
                }
            }
            return (B) this;
        }

        /**
         * 创建
         */
        public BaseDialog create() {
            // 判断布局是否为空
            if (mContentView == null) {
                // The message is a fixed string and does not name the cause: no content view was
                // set.
                throw new IllegalArgumentException("are you ok?");
            }

            // 如果当前正在显示
            if (isShowing()) {
                // A visible earlier dialog is dismissed before mDialog is replaced.
                // Builder.dismiss does nothing if the Activity is already destroyed.
                dismiss();
            }

            // 如果当前没有设置重心，就设置一个默认的重心
            if (mGravity == Gravity.NO_GRAVITY) {
                // Setting this field directly means a later applyWindowAttributes writes CENTER as
                // the window gravity.
                mGravity = Gravity.CENTER;
            }

            // 如果当前没有设置动画效果，就设置一个默认的动画效果
            if (mAnimStyle == AnimAction.ANIM_DEFAULT) {
                // The match is exact. mGravity == BOTTOM gets the bottom animation, but BOTTOM |
                // CENTER_HORIZONTAL, or a gravity read from the layout such as "bottom|center",
                // falls to ANIM_SCALE.
                mAnimStyle = mGravity == Gravity.BOTTOM ? AnimAction.ANIM_BOTTOM : AnimAction.ANIM_SCALE;
            }

            // Subclasses override createDialog to return their own BaseDialog type. All later
            // steps configure whatever it returns.
            mDialog = createDialog(mContext, R.style.BaseDialogTheme);
            // When create() runs again, the same view is still attached to the previous dialog's
            // content frame. A view may have only one parent, so it must be detached before
            // setContentView.
            if (mContentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mContentView.getParent()).removeView(mContentView);
            }
            mDialog.setContentView(mContentView);
            mDialog.setCancelable(mCancelable);
            // The touch-outside setting only matters for a cancelable dialog, so it is skipped
            // otherwise.
            if (mCancelable) {
                mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            }

            // The dialog is new, so every listener collected on the builder is copied over once.
            for (BaseDialog.OnShowListener listener : mShowListeners) {
                mDialog.addOnShowListener(listener);
            }
            for (BaseDialog.OnCancelListener listener : mCancelListeners) {
                mDialog.addOnCancelListener(listener);
            }
            for (BaseDialog.OnDismissListener listener : mDismissListeners) {
                mDialog.addOnDismissListener(listener);
            }

            Window window = mDialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(mAnimStyle);
            }
            // This is the first call that actually reaches a window, because mDialog is now set.
            // It writes the stored width, height, gravity and dim settings.
            applyWindowAttributes();

            // Views are looked up in mContentView. Ids in mClickArray that the layout lacks are
            // skipped, so a stale id causes no error.
            for (int i = 0; i < mClickArray.size(); i++) {
                View view = mContentView.findViewById(mClickArray.keyAt(i));
                if (view != null) {
                    view.setOnClickListener(new ViewClickWrapper(mDialog, mClickArray.valueAt(i)));
                }
            }

            if (mCreateListener != null) {
                // The create listener runs last, so it sees a dialog with its view, listeners,
                // window attributes and click handlers already in place.
                mCreateListener.onCreate(mDialog);
            }

            return mDialog;
        }

        /**
         * 创建 Dialog 对象（子类可以重写此方法来改变 Dialog 类型）
         */
        protected BaseDialog createDialog(Context context, @StyleRes int themeId) {
            // This default hands back a plain BaseDialog; the themeId from create() is passed
            // through unchanged.
            return new BaseDialog(context, themeId);
        }

        /**
         * 显示
         */
        public void show() {
            // 界面已经销毁时不再显示，否则会出现 WindowManager$BadTokenException
            if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                return;
            }

            // The dialog is created lazily, so show() without an explicit create() works. A
            // created dialog is reused and not rebuilt.
            if (!isCreated()) {
                create();
            }

            // This avoids a second show() call on a dialog already on screen.
            if (isShowing()) {
                return;
            }
            mDialog.show();
        }

        /**
         * 销毁当前 Dialog
         */
        public void dismiss() {
            // 界面销毁后窗口已被移除，再关闭会出现 IllegalArgumentException
            if (mActivity == null || mActivity.isDestroyed()) {
                // Only isDestroyed is checked here, so a dialog can still be dismissed while the
                // Activity is finishing.
                return;
            }

            // Before create() there is nothing to dismiss, so the call is a no-op.
            if (mDialog == null) {
                return;
            }
            mDialog.dismiss();
        }

        /**
         * 当前 Dialog 是否创建了
         */
        public boolean isCreated() {
            return mDialog != null;
        }

        /**
         * 当前 Dialog 是否显示了
         */
        public boolean isShowing() {
            // False both before create() and after the dialog is dismissed.
            return isCreated() && mDialog.isShowing();
        }

        public Context getContext() {
            return mContext;
        }

        public Activity getActivity() {
            return mActivity;
        }

        /**
         * 获取 Dialog 对象（在 create 之前为空）
         */
        public BaseDialog getDialog() {
            return mDialog;
        }

        /**
         * 获取 Dialog 的根布局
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
            // The search covers the builder's content view, so it works before create(); it
            // returns null when no view has that id.
            return mContentView.findViewById(id);
        }

        /**
         * This is shared by the size, gravity and dim setters and by create(). Before create(), or
         * without a window, it does nothing and the fields stay pending.
         */
        private void applyWindowAttributes() {
            if (!isCreated()) {
                return;
            }
            Window window = mDialog.getWindow();
            if (window == null) {
                return;
            }
            // The attributes object is changed and then handed back through setAttributes, which
            // is what makes the window apply the new width, height and gravity.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = mWidth;
            params.height = mHeight;
            params.gravity = mGravity;
            window.setAttributes(params);
            // The dim flag is added or cleared each time, so toggling mBackgroundDimEnabled on a
            // live dialog takes effect. The amount is set only while dimming is on.
            if (mBackgroundDimEnabled) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(mBackgroundDimAmount);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }

        /**
         * This walks down the ContextWrapper chain until it finds an Activity. It returns null for
         * a null context, for a context that is neither type, or when getBaseContext yields null.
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
     * 点击事件包装类，回调时带上 Dialog 对象
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final class ViewClickWrapper implements View.OnClickListener {

        private final BaseDialog mDialog;
        // A raw type, so one wrapper can hold an OnClickListener of any view type.
        private final BaseDialog.OnClickListener mListener;

        private ViewClickWrapper(BaseDialog dialog, BaseDialog.OnClickListener<?> listener) {
            mDialog = dialog;
            mListener = listener;
        }

        @Override
        public final void onClick(View view) {
            // The clicked view is passed unchecked as the listener's V. The handler's declared
            // view type must match the view registered under that id.
            mListener.onClick(mDialog, view);
        }
    }

    /**
     * 点击监听器
     */
    public interface OnClickListener<V extends View> {
        /**
         * V lets a handler receive the clicked view already typed, for example a TextView, without
         * casting.
         */
        void onClick(BaseDialog dialog, V view);
    }

    /**
     * 创建监听器
     */
    public interface OnCreateListener {

        /**
         * Dialog 创建了
         */
        void onCreate(BaseDialog dialog);
    }

    /**
     * 显示监听器
     */
    public interface OnShowListener {

        /**
         * Dialog 显示了
         */
        void onShow(BaseDialog dialog);
    }

    /**
     * 取消监听器
     */
    public interface OnCancelListener {

        /**
         * Dialog 取消了
         */
        void onCancel(BaseDialog dialog);
    }

    /**
     * 销毁监听器
     */
    public interface OnDismissListener {

        /**
         * Dialog 销毁了
         */
        void onDismiss(BaseDialog dialog);
    }
}
