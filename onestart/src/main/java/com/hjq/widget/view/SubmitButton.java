/*
 * Button with four states: changeState saves the label when leaving the normal state, clears the
 * text, disables the button and redraws, and onDraw paints a spinning arc, a cross or a tick in
 * the middle. showError schedules reset after a delay, and reset restores the saved label and
 * re-enables. The label survives moves between non-normal states, so progress, then error, then
 * reset brings back the original text.
 */
package com.hjq.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 *    desc   : 提交按钮：提交中显示转圈，失败时显示叉一段时间后恢复，成功时显示勾
 */
public final class SubmitButton extends AppCompatButton {

    /** 普通状态 */
    private static final int STATE_NONE = 0;
    /** 提交中 */
    private static final int STATE_PROGRESS = 1;
    /** 提交失败 */
    private static final int STATE_ERROR = 2;
    /** 提交成功 */
    private static final int STATE_SUCCEED = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    /** 当前按钮状态 */
    private int mButtonState = STATE_NONE;

    /** 记录原有的文本 */
    private CharSequence mRecordText;

    /**
     * Kept in a field because removeCallbacks matches by instance; a fresh method reference each
     * time would never be removed.
     */
    private final Runnable mResetRunnable = this::reset;

    public SubmitButton(Context context) {
        this(context, null);
    }

    public SubmitButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public SubmitButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFFFFFFFF);
    }

    /**
     * 显示进度（提交中不可点击）
     */
    public void showProgress() {
        if (mButtonState == STATE_PROGRESS) {
            return;
        }
        changeState(STATE_PROGRESS);
    }

    /**
     * 显示错误，delay 毫秒后恢复成普通状态（恢复前不可点击）
     */
    public void showError(long delay) {
        changeState(STATE_ERROR);
        removeCallbacks(mResetRunnable);
        postDelayed(mResetRunnable, delay);
    }

    /**
     * 显示成功（成功后不可再点击）
     */
    public void showSucceed() {
        changeState(STATE_SUCCEED);
    }

    /**
     * 重置成普通状态
     */
    public void reset() {
        removeCallbacks(mResetRunnable);
        // Skips restoring when already normal, where the saved label is null.
        if (mButtonState == STATE_NONE) {
            return;
        }
        mButtonState = STATE_NONE;
        setText(mRecordText);
        mRecordText = null;
        setEnabled(true);
    }

    private void changeState(int state) {
        // Any state change cancels a pending reset, so showProgress during an error delay keeps
        // the button in progress.
        removeCallbacks(mResetRunnable);
        if (mButtonState == STATE_NONE) {
            mRecordText = getText();
        }
        mButtonState = state;
        // 状态图形画在按钮中间，文字先隐藏
        setText("");
        setEnabled(false);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mButtonState == STATE_NONE) {
            return;
        }
        // Figures scale with the shorter side: a 400 by 120 button gives size 30, centered at
        // (200, 60).
        float size = Math.min(getWidth(), getHeight()) / 4f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        switch (mButtonState) {
            case STATE_PROGRESS:
                // 每秒转一圈
                mRect.set(cx - size, cy - size, cx + size, cy + size);
                // uptimeMillis modulo 1000 gives 0 to 999, mapped to just under 360 degrees, so
                // the 270-degree arc turns once per second.
                float angle = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
                canvas.drawArc(mRect, angle, 270, false, mPaint);
                // Requests the next frame; the loop ends once the state leaves progress, since the
                // other cases do not post.
                postInvalidateOnAnimation();
                break;
            case STATE_ERROR:
                canvas.drawLine(cx - size, cy - size, cx + size, cy + size, mPaint);
                canvas.drawLine(cx + size, cy - size, cx - size, cy + size, mPaint);
                break;
            case STATE_SUCCEED:
                // The tick runs from the left middle down to a point a third left of center, then
                // up to the right above center.
                canvas.drawLine(cx - size, cy, cx - size / 3, cy + size * 2 / 3, mPaint);
                canvas.drawLine(cx - size / 3, cy + size * 2 / 3, cx + size, cy - size / 2, mPaint);
                break;
            default:
                break;
        }
    }
}
