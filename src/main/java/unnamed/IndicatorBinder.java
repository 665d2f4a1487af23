/*
 * Mirrors pager paging events onto a magic indicator: one method for ViewPager2 with a
 * LineMagicIndicator, one for ViewPager with a MagicIndicator. Each forwards scroll state, scroll
 * offsets and selected position to the indicator's matching dispatch method unchanged.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.ralbenex.commont.widget.magicindicator.LineMagicIndicator;
import com.ralbenex.commont.widget.magicindicator.MagicIndicator;

public class IndicatorBinder {

    public static void bindLineIndicator(final LineMagicIndicator indicator, ViewPager2 viewPager) {
        // Each call registers a new callback that holds the indicator, so binding the same pair
        // twice delivers every event twice.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.dispatchPageScrollState(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
                indicator.dispatchPageScrolled(position, positionOffset, positionOffsetPx);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.dispatchPageSelected(position);
            }
        });

    }


    public static void bindIndicator(final MagicIndicator indicator, ViewPager viewPager) {
        // Adds rather than sets a listener, so other listeners on the pager keep receiving events
        // alongside the indicator.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.dispatchPageScrollState(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
                indicator.dispatchPageScrolled(position, positionOffset, positionOffsetPx);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.dispatchPageSelected(position);
            }
        });
    }
}
