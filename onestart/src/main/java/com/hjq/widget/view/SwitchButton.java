/*
 * Self-drawn toggle that registers itself as its own click listener, so each click flips the flag
 * through setChecked, which redraws and notifies the listener. onDraw paints a pill-shaped green
 * or grey track inside the padding and a white round thumb at its right or left end.
 */
package com.hjq.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 *    desc   : 开关按钮：点击切换选中状态
 */
public final class SwitchButton extends View implements View.OnClickListener {

    /** 选中时轨道的颜色 */
    private static final int COLOR_CHECKED = 0xFF51D367;
    /** 未选中时轨道的颜色 */
    private static final int COLOR_UNCHECKED = 0xFFE3E3E3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private boolean mChecked;

    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Setting another click listener on this view replaces this one, and clicks then stop
        // toggling.
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        // Defaults to 50 by 30 dp plus padding; resolveSize lets an exact size from the parent win
        // and caps the default at an at-most limit.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Half the height as corner radius turns the track into a pill.
        float radius = mRect.height() / 2;

        // 轨道
        mPaint.setColor(mChecked ? COLOR_CHECKED : COLOR_UNCHECKED);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        // 滑块：选中在右边，未选中在左边
        mPaint.setColor(0xFFFFFFFF);
        float cx = mChecked ? mRect.right - radius : mRect.left + radius;
        // The thumb is inset by 2 px: with no padding, a 60 px tall track has radius 30 and a
        // thumb radius of 28.
        canvas.drawCircle(cx, mRect.centerY(), radius - 2, mPaint);
    }

    @Override
    public void onClick(View view) {
        setChecked(!mChecked);
    }

    /**
     * 设置选中状态，状态变化时回调监听器
     */
    public void setChecked(boolean checked) {
        // Setting the same value does nothing, so the listener hears only real changes, including
        // ones made in code.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        invalidate();
        if (mListener != null) {
            mListener.onCheckedChanged(this, checked);
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    /**
     * 选中监听器
     */
    public interface OnCheckedChangeListener {

        /**
         * 回调选中状态改变
         *
         * @param button                切换按钮
         * @param checked               是否选中
         */
        void onCheckedChanged(SwitchButton button, boolean checked);
    }
}
