/*
 * Full-window guide overlay: the builder collects the view to highlight, an optional explanation
 * layout and the close-on-touch flag, and the private constructor inflates that layout as a child.
 * show attaches the overlay to the activity's decor view, and each draw paints a dim layer with a
 * hole where the focus view currently sits. Children draw after onDraw, so the explanation layout
 * appears above the dim layer.
 */
package com.hjq.widget.guideview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

/**
 *    desc   : 新手引导：盖在整个界面上的半透明遮罩，把要说明的控件挖空高亮，上面放自定义的说明布局
 */
@SuppressLint("ViewConstructor")
public final class GuideCaseView extends FrameLayout {

    private final Activity mActivity;
    private final Builder mBuilder;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mFocusRect = new RectF();

    private GuideCaseView(Builder builder) {
        super(builder.mActivity);
        mActivity = builder.mActivity;
        mBuilder = builder;
        // FrameLayout skips onDraw by default; without this the dim layer and hole are never
        // painted.
        setWillNotDraw(false);
        // 遮罩拦截所有点击，下面的界面点不到
        setClickable(true);
        mPaint.setColor(0xB3000000);

        if (builder.mCustomViewRes != 0) {
            // Inflating with this as parent but not attaching gives the root FrameLayout layout
            // params from its XML attributes.
            View overlay = LayoutInflater.from(mActivity).inflate(builder.mCustomViewRes, this, false);
            addView(overlay);
            if (builder.mViewInflateListener != null) {
                // The listener runs after the view is added, so it can fill in text or find child
                // views.
                builder.mViewInflateListener.onViewInflated(overlay);
            }
        }
    }

    /**
     * 显示在当前界面的最上层
     */
    public void show() {
        // Prevents attaching to a finishing activity or adding the same overlay twice.
        if (mActivity.isFinishing() || getParent() != null) {
            return;
        }
        ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
        decorView.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 隐藏并从界面上移除
     */
    public void hide() {
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBuilder.mCloseOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            hide();
        }
        // Returning true consumes every touch, also when closing on touch is turned off.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPath.reset();
        // With even-odd filling, the area covered by both rectangles counts twice and stays
        // unfilled, which cuts the hole.
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (computeFocusRect()) {
            mPath.addRect(mFocusRect, Path.Direction.CW);
        }
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * 计算要高亮的控件在本遮罩中的位置
     */
    private boolean computeFocusRect() {
        View focusView = mBuilder.mFocusView;
        // Zero width means the focus view is not laid out yet; the overlay is then drawn without a
        // hole.
        if (focusView == null || focusView.getWidth() == 0) {
            return false;
        }
        int[] focusLocation = new int[2];
        int[] selfLocation = new int[2];
        focusView.getLocationInWindow(focusLocation);
        getLocationInWindow(selfLocation);
        float left = focusLocation[0] - selfLocation[0];
        // Both positions are window coordinates, so subtracting the overlay's own offset maps them
        // into this view: a focus view at window (100, 300) with the overlay at (0, 72) yields a
        // rectangle starting at (100, 228).
        float top = focusLocation[1] - selfLocation[1];
        mFocusRect.set(left, top, left + focusView.getWidth(), top + focusView.getHeight());
        return true;
    }

    public static final class Builder {

        private final Activity mActivity;
        private View mFocusView;
        @LayoutRes
        private int mCustomViewRes;
        private OnViewInflateListener mViewInflateListener;
        private boolean mCloseOnTouch = true;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        /**
         * 要高亮的控件
         */
        public Builder focusOn(View view) {
            mFocusView = view;
            return this;
        }

        /**
         * 说明布局，加载后回调给监听器去设置内容
         */
        public Builder customView(@LayoutRes int layoutRes, OnViewInflateListener listener) {
            mCustomViewRes = layoutRes;
            mViewInflateListener = listener;
            return this;
        }

        /**
         * 点击遮罩是否关闭
         */
        public Builder closeOnTouch(boolean closeOnTouch) {
            mCloseOnTouch = closeOnTouch;
            return this;
        }

        public GuideCaseView build() {
            return new GuideCaseView(this);
        }
    }
}
