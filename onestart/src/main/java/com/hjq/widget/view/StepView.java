/*
 * Horizontal step bar: setSteps replaces all children with one equally weighted TextView per title
 * and resets to step 1, after which nextStep or selectedStep moves the step. After every change
 * refreshSteps colors and selects the children up to the current step.
 */
package com.hjq.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 *    desc   : 步骤指示器：一个步骤一个标题，已经走到的步骤高亮
 */
public final class StepView extends LinearLayout {

    /** 已走到的步骤颜色 */
    private static final int COLOR_SELECTED = 0xFF2B7CFF;
    /** 未走到的步骤颜色 */
    private static final int COLOR_NORMAL = 0xFFAAAAAA;

    /** 当前步骤（从 1 开始） */
    private int mCurrentStep = 1;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /**
     * 设置步骤标题，当前步骤回到第一步
     */
    public void setSteps(List<String> steps) {
        removeAllViews();
        for (String step : steps) {
            TextView textView = new TextView(getContext());
            textView.setText(step);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // Zero width with weight 1 gives every title an equal share of the row.
            addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        mCurrentStep = 1;
        refreshSteps();
    }

    /**
     * 走到下一步（已经是最后一步时不变）
     */
    public void nextStep() {
        selectedStep(mCurrentStep + 1);
    }

    /**
     * 选中某一步（从 1 开始），它和它前面的步骤都高亮
     */
    public void selectedStep(int step) {
        // Clamped to 1 through the child count: with three steps, 5 becomes 3 and 0 becomes 1.
        mCurrentStep = Math.max(1, Math.min(step, getChildCount()));
        refreshSteps();
    }

    private void refreshSteps() {
        for (int i = 0; i < getChildCount(); i++) {
            // Assumes every child is a TextView, as setSteps creates them.
            TextView textView = (TextView) getChildAt(i);
            // Children are zero-based while steps start at 1, so step 2 highlights children 0 and
            // 1.
            boolean selected = i < mCurrentStep;
            textView.setSelected(selected);
            textView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
