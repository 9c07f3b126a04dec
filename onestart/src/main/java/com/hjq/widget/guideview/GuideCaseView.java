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
        setWillNotDraw(false);
        // 遮罩拦截所有点击，下面的界面点不到
        setClickable(true);
        mPaint.setColor(builder.mBackgroundColor);

        if (builder.mCustomViewRes != 0) {
            View overlay = LayoutInflater.from(mActivity).inflate(builder.mCustomViewRes, this, false);
            addView(overlay);
            if (builder.mViewInflateListener != null) {
                builder.mViewInflateListener.onViewInflated(overlay);
            }
        }
    }

    /**
     * 显示在当前界面的最上层
     */
    public void show() {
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
        if (mBuilder.mDismissListener != null) {
            mBuilder.mDismissListener.onDismiss(mBuilder.mId);
        }
    }

    /**
     * 是否正在显示
     */
    public boolean isShowing() {
        return getParent() != null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBuilder.mCloseOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPath.reset();
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (computeFocusRect()) {
            if (mBuilder.mFocusShape == FocusShape.CIRCLE) {
                float radius = Math.max(mFocusRect.width(), mFocusRect.height()) / 2 + mBuilder.mFocusPadding;
                mPath.addCircle(mFocusRect.centerX(), mFocusRect.centerY(), radius, Path.Direction.CW);
            } else {
                mFocusRect.inset(-mBuilder.mFocusPadding, -mBuilder.mFocusPadding);
                mPath.addRoundRect(mFocusRect, mBuilder.mRoundRectRadius, mBuilder.mRoundRectRadius, Path.Direction.CW);
            }
        }
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * 计算要高亮的控件在本遮罩中的位置
     */
    private boolean computeFocusRect() {
        View focusView = mBuilder.mFocusView;
        if (focusView == null || focusView.getWidth() == 0) {
            return false;
        }
        int[] focusLocation = new int[2];
        int[] selfLocation = new int[2];
        focusView.getLocationInWindow(focusLocation);
        getLocationInWindow(selfLocation);
        float left = focusLocation[0] - selfLocation[0];
        float top = focusLocation[1] - selfLocation[1];
        mFocusRect.set(left, top, left + focusView.getWidth(), top + focusView.getHeight());
        return true;
    }

    public static final class Builder {

        private final Activity mActivity;
        private String mId;
        private View mFocusView;
        private FocusShape mFocusShape = FocusShape.ROUNDED_RECTANGLE;
        private int mRoundRectRadius;
        private int mFocusPadding;
        private int mBackgroundColor = 0xB3000000;
        @LayoutRes
        private int mCustomViewRes;
        private OnViewInflateListener mViewInflateListener;
        private boolean mCloseOnTouch = true;
        private DismissListener mDismissListener;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        /**
         * 引导的标识，回调 {@link DismissListener} 时带上
         */
        public Builder setId(String id) {
            mId = id;
            return this;
        }

        /**
         * 要高亮的控件
         */
        public Builder focusOn(View view) {
            mFocusView = view;
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            mFocusShape = shape;
            return this;
        }

        public Builder roundRectRadius(int radius) {
            mRoundRectRadius = radius;
            return this;
        }

        /**
         * 高亮区域比控件向外扩出的距离
         */
        public Builder focusPadding(int padding) {
            mFocusPadding = padding;
            return this;
        }

        public Builder backgroundColor(int color) {
            mBackgroundColor = color;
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

        public Builder dismissListener(DismissListener listener) {
            mDismissListener = listener;
            return this;
        }

        public GuideCaseView build() {
            return new GuideCaseView(this);
        }
    }
}
