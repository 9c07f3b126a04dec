package com.hjq.widget.guideview;

/**
 * 高亮效果消失时回调
 * A change of visibility of the highlight effect listener
 *
 */
public interface DismissListener {
    /**
     * Both callbacks get the element string, telling listeners which highlight ended.
     */
    void onDismiss(String element);

    void onSkipped(String element);
}
