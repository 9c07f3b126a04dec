package com.hjq.widget.guideview;

/**
 * 当一组高亮效果 (按步骤) 完成时的回调
 * A group of highlights finished listener
 *
 */
public interface OnCompleteListener {
    /**
     * Called once for the whole group of highlights, not after each step.
     */
    void onComplete();
}
