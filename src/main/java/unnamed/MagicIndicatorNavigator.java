/*
 * Drives one or more MagicIndicator views together by sending them pager-style scroll, select and
 * scroll-state events when a position is selected in code. selectWithAnimation either jumps
 * straight to the target or runs a ValueAnimator from the current or mid-animation value to the
 * target. updateListener splits each animated float into a whole position and a fractional offset
 * for dispatchScroll. The end listener reports the idle state and clears the animator.
 * currentPosition is updated on every call whose target differs. interpolatePositionData
 * separately extends a list of layout rectangles to positions outside the list.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ralbenex.commont.widget.magicindicator.MagicIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于多个MagicIndicator并联切换的辅助类。
 *
 */
@TargetApi(11)
public class MagicIndicatorNavigator {
    public List<MagicIndicator> indicators = new ArrayList<MagicIndicator>();

    public ValueAnimator animator;
    public int currentPosition;
    /**
     * Animation length in milliseconds, read only when a new animator is built, so setDuration
     * affects later animations only.
     */
    public int duration = 150; // ms
    public Interpolator interpolator = new AccelerateDecelerateInterpolator();
    public SelectStartListener selectStartListener;

    public Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Android also calls onAnimationEnd after a cancel, so every indicator gets idle state
            // 0 whenever an animation stops, and the null animator tells the next select that
            // nothing is running.
            dispatchSelect(0); // 空闲状态
            animator = null;
        }
    };

    public ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();
            int position = (int) value;
            float positionOffset = value - position;
            // A cast truncates toward zero, so negative values need fixing: for -0.25 the cast
            // gives 0 with offset -0.25, which becomes position -1 with offset 0.75.
            if (value < 0) {
                positionOffset = 1 + positionOffset;
                position -= 1;
            }
            dispatchScroll(position, positionOffset, 0);
        }
    };

    public MagicIndicatorNavigator(MagicIndicator indicator) {
        this.indicators.add(indicator);
    }

    public MagicIndicatorNavigator() {

    }

    public static Rect2 interpolatePositionData(List<Rect2> dataList, int position) {
        // A position inside the list returns the stored rectangle itself, not a copy.
        if (position >= 0 && position <= dataList.size() - 1) {
            return dataList.get(position);
        }
        Rect2 resultData = new Rect2();
        Rect2 referenceData;
        // Outside the list the nearest end rectangle is used, so an empty list throws here;
        // position becomes the signed distance from that end, e.g. with 3 items position 5 becomes
        // 3, measured from the last item.
        if (position < 0) {
            referenceData = dataList.get(0);
        } else {
            position = position - dataList.size() + 1;
            referenceData = dataList.get(dataList.size() - 1);
        }

        // Horizontal edges move by the reference width times the distance while vertical edges
        // stay put, e.g. left 100 with width 50 at distance 3 gives left 250.
        resultData.left = referenceData.left + referenceData.getWidth() * position;
        resultData.top = referenceData.top;
        resultData.right = referenceData.right + referenceData.getWidth() * position;
        resultData.bottom = referenceData.bottom;

        resultData.innerTop = referenceData.innerTop;
        resultData.innerLeft = referenceData.innerLeft + referenceData.getWidth() * position;
        resultData.innerBottom = referenceData.innerBottom;
        resultData.innerRight = referenceData.innerRight + position * referenceData.getWidth();

        return resultData;
    }

    public void addIndicator(MagicIndicator indicator) {
        this.indicators.add(indicator);
    }

    public final void dispatchSelect(int state) {
        for (MagicIndicator indicator : indicators) {
            indicator.dispatchPageScrollState(state);
        }
    }

    public final void dispatchScroll(int position, float positionOffset,
                                int positionOffsetPixels) {
        for (MagicIndicator indicator : indicators) {
            indicator.dispatchPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public final void dispatchPreSelect(int position) {
        for (MagicIndicator indicator : indicators) {
            indicator.dispatchPageSelected(position);
        }
    }

    public void select(int pos) {
        selectWithAnimation(pos, true);
    }

    public void selectWithAnimation(int pos, boolean animate) {
        // Selecting the current position does nothing: no listener call and no events.
        if (currentPosition == pos) { // 相同的位置不需要处理
            return;
        }
        if (selectStartListener != null) {
            selectStartListener.onSelectStart();
        }
        if (animate) {
            // Settling state 2 is announced only when no animation is running, so changing the
            // target mid-animation does not repeat it.
            if (animator == null || !animator.isRunning()) {
                dispatchSelect(2); // 惯性滑动状态
            }
            dispatchPreSelect(pos);
            // While an animation is in flight, the new one starts from its current animated value
            // instead of the old target, so the indicators do not jump.
            float currentValue = currentPosition;
            if (animator != null) {
                currentValue = (Float) animator.getAnimatedValue();
                animator.cancel();
                animator = null;
            }
            animator = new ValueAnimator();
            animator.setFloatValues(currentValue, pos);
            animator.addUpdateListener(updateListener);
            animator.addListener(animatorListener);
            animator.setInterpolator(interpolator);
            animator.setDuration(duration);
            animator.start();
        } else {
            dispatchPreSelect(pos);
            // If an animation is still running, the indicators are first scrolled to the old
            // position with no offset, then get idle state and a final scroll to pos.
            if (animator != null && animator.isRunning()) {
                dispatchScroll(currentPosition, 0, 0);
            }
            dispatchSelect(0); // 空闲状态
            dispatchScroll(pos, 0, 0);
        }
        // Set on both paths, so the next duplicate check and animation start point use the new
        // target even while an animation is still running.
        currentPosition = pos;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        // Null brings back the default accelerate-decelerate curve, so this setter never leaves
        // the field null.
        if (interpolator == null) {
            this.interpolator = new AccelerateDecelerateInterpolator();
        } else {
            this.interpolator = interpolator;
        }
    }

    public void setSelectStartListener(SelectStartListener selectStartListener) {
        this.selectStartListener = selectStartListener;
    }

    public interface SelectStartListener {
        void onSelectStart();
    }
}
