/*
 * Tells an over-scroll decorator when a ViewPager sits at one of its two ends. It registers itself
 * as the pager's page-change listener and keeps the latest page index and scroll offset. The two
 * swipe checks compare those values with the first and last page.
 */
package com.ralbenex.commont.overscroll.adapters;

import androidx.viewpager.widget.ViewPager;

import unnamed.SwipeableView;

public class ViewPagerOverScrollDecorAdapter implements SwipeableView<ViewPager>, ViewPager.OnPageChangeListener {

    public ViewPager viewPager;

    /**
     * Updated from scroll callbacks, so between scrolls it matches the page the user last settled
     * on.
     */
    public int currentPage = 0;

    /**
     * Reading the current item seeds the page index, so the checks are right before the first
     * scroll callback arrives.
     */
    public ViewPagerOverScrollDecorAdapter(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = this.viewPager.getCurrentItem();
        pageOffset = 0f;
    }

    @Override
    public boolean canStartSwipe() {
        // True only when the last page is fully settled: with five pages, page 4 and offset 0
        // passes, while an offset of 0.3 during a drag fails.
        if ((currentPage == viewPager.getAdapter().getCount() - 1) && pageOffset == 0) {
            return true;
        }

        return false;
    }

    @Override
    public boolean canEndSwipe() {
        // The first page must also be fully settled; any non-zero offset means a drag between
        // pages is under way.
        if ((currentPage == 0) && pageOffset == 0) {
            return true;
        }
        return false;
    }

    @Override
    public ViewPager getView() {
        return this.viewPager;
    }

    @Override
    public void setView(ViewPager view) {
        this.viewPager = view;
    }

    public float pageOffset;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ViewPager reports the leftmost visible page and the fraction scrolled toward the next
        // one, and both checks depend on these values.
        currentPage = position;
        pageOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {
    }

}
