/*
 * Text view counting down from 60: start saves the current text, disables the view and posts
 * itself as a Runnable, and each run shows the remaining seconds and reposts one second later
 * until zero, when stop restores the text. A non-null saved text marks a countdown in progress.
 */
package com.hjq.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 *    desc   : 验证码倒计时：开始后不可点击，每秒显示剩余秒数，结束后恢复原来的文字
 */
public final class CountdownView extends AppCompatTextView implements Runnable {

    /** 倒计时秒数 */
    private int mTotalSecond = 60;

    /** 当前秒数 */
    private int mCurrentSecond;

    /** 记录原有的文本 */
    private CharSequence mRecordText;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 开始倒计时
     */
    public void start() {
        // Saved only once, so restarting mid-countdown keeps the original label instead of the
        // seconds shown.
        if (mRecordText == null) {
            mRecordText = getText();
        }
        setEnabled(false);
        mCurrentSecond = mTotalSecond;
        removeCallbacks(this);
        post(this);
    }

    /**
     * 结束倒计时
     */
    public void stop() {
        removeCallbacks(this);
        mCurrentSecond = 0;
        if (mRecordText != null) {
            setText(mRecordText);
            mRecordText = null;
        }
        setEnabled(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 重新显示时继续未完成的计时
        if (mRecordText != null) {
            // The count is kept while detached, so ticking resumes from the same remaining value.
            removeCallbacks(this);
            post(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 界面销毁时停止计时
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        if (mCurrentSecond == 0) {
            stop();
        } else {
            setText(mCurrentSecond + " 秒");
            // With 60 seconds the text goes from "60 秒" to "1 秒"; the next run finds zero and
            // stops, about 60 seconds after start.
            mCurrentSecond--;
            postDelayed(this, 1000);
        }
    }
}
