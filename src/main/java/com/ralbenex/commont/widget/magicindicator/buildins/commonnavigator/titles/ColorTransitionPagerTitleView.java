/*
 * A pager title whose text colour blends between its normal and selected colours as the pager
 * scrolls.
 */
package com.ralbenex.commont.widget.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;

import unnamed.ColorEvaluator;

/**
 * 实现颜色渐变的简单指示器标题
 */
public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    /**
     * Empty because onEnter and onLeave already set the colour during the scroll.
     */
    @Override
    public void onSelected(int index, int totalCount) {

    }

    @Override
    public void onDeselected(int index, int totalCount) {

    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // Passes selectedColor before normalColor, the reverse of onEnter, driven by leavePercent.
        setTextColor(ColorEvaluator.evaluate(leavePercent, selectedColor, normalColor));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor(ColorEvaluator.evaluate(enterPercent, normalColor, selectedColor));
    }
}
