/*
 * Runs property animations on Android views: vertical slides by the view's height or by a given
 * distance, and a uniform scale. Every slide method funnels into translateY, which creates a new
 * ObjectAnimator on translationY for each call. The static *Defaults methods take the instance, a
 * bitmask and an unused Object, and pass null for the listener when that parameter's bit is set.
 * startAnimator and stopAnimator drive one shared 0 to 100 ValueAnimator.
 */
package unnamed;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;

/**
 * View 动画工具类
 */
@StabilityInferred(parameters = 0)
public final class ViewAnimationHelper {
    //region 属性

    public static final int STABILITY_PARAMS = 8;

    /**
     * Static, so every caller of startAnimator and stopAnimator shares it, and starting it again
     * replaces the previous update listener.
     */
    @NonNull
    public final static ValueAnimator animator = ValueAnimator.ofInt(0,100);
    //endregion

    //region 单例

    @NonNull
    public static final ViewAnimationHelper instance = new ViewAnimationHelper();

    //endregion

    //region public 方法

    public void release() {
    }

    /**
     * 向上移出隐藏 View
     */

    public static void slideOutToTopDefaults(
            ViewAnimationHelper viewAnimationHelper,
            View view,
            int duration,
            AnimatorListenerAdapter animatorListenerAdapter,
            int i, Object object) {
        // Mask value 4 replaces the listener with null: i = 4 runs the slide without a callback,
        // while i = 0 uses the given adapter.
        viewAnimationHelper.slideOutToTop(
                view,
                duration,
                ((i & 4) != 0) ? null : animatorListenerAdapter
        );
    }

    public void slideOutToTop(@NonNull View target, int duration, @Nullable AnimatorListenerAdapter listener) {
        // Slides from 0 to minus the current height; a view that has not been laid out yet has
        // height 0, so it does not move.
        translateY(target, 0.0f, -(float) target.getHeight(), duration, listener);
    }

    /**
     * 向上移出隐藏 View
     */


    public static void slideOutToTopByDefaults(
            ViewAnimationHelper viewAnimationHelper,
            View view,
            int duration,
            float float1,
            AnimatorListenerAdapter animatorListenerAdapter,
            int i, Object object) {
        // Here the listener sits one position later, so mask value 8 selects null.
        viewAnimationHelper.slideOutToTopBy(
                view,
                duration,
                float1,
                ((i & 8) != 0) ? null : animatorListenerAdapter
        );
    }

    public void slideOutToTopBy(@NonNull View target, int duration, float height, @Nullable AnimatorListenerAdapter listener) {
        // Uses the given distance instead of the view's height; for example, height 120 animates
        // translationY from 0 to -120.
        translateY(target, 0.0f, -height, duration, listener);
    }

    /**
     * 从上方移入显示 View
     */

    public static void slideInFromTopDefaults(
            ViewAnimationHelper viewAnimationHelper,
            View view,
            int duration,
            AnimatorListenerAdapter animatorListenerAdapter,
            int i, Object object) {
        viewAnimationHelper.slideInFromTop(
                view,
                duration,
                ((i & 4) != 0) ? null : animatorListenerAdapter
        );
    }

    public void slideInFromTop(@NonNull View target, int duration, @Nullable AnimatorListenerAdapter listener) {
        // Starts one view-height above and ends at 0, so a view hidden by slideOutToTop returns to
        // its resting place.
        translateY(target, -(float) target.getHeight(), 0.0f, duration, listener);
    }

    /**
     * 从上方移入显示 View
     */

    public static void slideInFromTopByDefaults(
            ViewAnimationHelper viewAnimationHelper,
            View view,
            int duration,
            float float1,
            AnimatorListenerAdapter animatorListenerAdapter,
            int i, Object object) {
        viewAnimationHelper.slideInFromTopBy(
                view,
                duration,
                float1,
                ((i & 8) != 0) ? null : animatorListenerAdapter
        );
    }

    public void slideInFromTopBy(@NonNull View target, int duration, float height, @Nullable AnimatorListenerAdapter listener) {
        // For height 120, translationY runs from -120 to 0.
        translateY(target, -height, 0.0f, duration, listener);
    }

    public void startAnimator(int duration, @NonNull ValueAnimator.AnimatorUpdateListener listener) {
        // Clearing first leaves only the newest listener attached, so a restart no longer calls
        // earlier ones.
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(listener);
        animator.setDuration(duration);
        animator.start();
    }

    public void stopAnimator() {
        animator.pause();
        // Listeners are removed before cancel, so the caller's callback receives no further values
        // from this shared animator.
        animator.removeAllUpdateListeners();
        animator.cancel();
    }

    public static void translateYDefaults(
            ViewAnimationHelper viewAnimationHelper,
            View view,
            float float1,
            float float2,
            int duration,
            AnimatorListenerAdapter animatorListenerAdapter,
            int i,
            Object object) {
        // Mask value 16 drops the listener, which comes after the two float positions and the
        // duration.
        viewAnimationHelper.translateY(
                view,
                float1,
                float2,
                duration,
                ((i & 0x10) != 0) ? null : animatorListenerAdapter
        );
    }

    /**
     * viewHeight is the start value and f is the end value; both are absolute translationY
     * positions, not offsets from the current one.
     */
    public final void translateY(View target, float viewHeight, float f, int duration, AnimatorListenerAdapter listener) {
        // 沿 Y 轴平移
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationY", viewHeight, f);
        // A null listener is allowed and is simply not attached.
        if (listener != null) animator.addListener(listener);
        // 设置动画时间
        animator.setDuration(duration);
        // 开始动画
        animator.start();
    }

    /**
     * Scales X and Y together from scaleA to scaleB; for example, 1 to 0.5 halves the view around
     * its pivot. No listener is attached, so callers cannot observe when it ends.
     */
    public void scaleView(@NonNull View target, float scaleA, float scaleB, int duration) {
        // 创建 ObjectAnimator
        ObjectAnimator propertyValuesHolder = ObjectAnimator.ofPropertyValuesHolder(
                target,
                PropertyValuesHolder.ofFloat("scaleX", scaleA, scaleB),
                PropertyValuesHolder.ofFloat("scaleY", scaleA, scaleB)
        );
        // 设置动画的持续时间
        propertyValuesHolder.setDuration(duration);
        // 开始动画
        propertyValuesHolder.start();
    }
    //endregion
}
