/*
 * Runs two kinds of attention animation on a view and keeps each one in the view's
 * shake_anim_action tag. One is a rotation wobble stored as an ObjectAnimator; the other is a
 * repeating horizontal slide stored as a SlideRunnable. startSwipe does nothing while a Runnable
 * sits in that tag, so the cancel and reset methods clear it to allow a fresh start. A separate
 * view_animate_state tag holds a ViewState integer, which the state checks honor only while the
 * view reports transient state.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * 旋转Or平移动画，统一处理
 */
@StabilityInferred(parameters = 1)
public final class ShakeAnimator {
    @NonNull2
    public static final ShakeAnimator INSTANCE = new ShakeAnimator();
    public static final int STABILITY_PARAMETER = 0;
    /**
     * Allowed values of the state tag are 1 for positive, -1 for negative and 0 for none; Values
     * mirrors them for callers.
     */
    @Retention(RetentionPolicy.SOURCE)
    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    public @interface ViewState {
        final class Values {
            public static final int POSITIVE = 1;
            public static final int NEGATIVE = -1;
            public static final int NONE = 0;
            public static final Values INSTANCE = new Values();
        }

        int POSITIVE = 1;
        int NEGATIVE = -1;
        int NONE = 0;
        @NonNull2
        ViewState.Values VALUES = ViewState.Values.INSTANCE;
    }

    public final void cancelShake(@NonNull2 View view) {
        // The tag is cleared so the view no longer holds the animator. Rotation is then forced to
        // 0 because cancel leaves the view at its current angle.
        Object tag = view.getTag(R.id.shake_anim_action);
        view.setTag(R.id.shake_anim_action, null);
        if (tag instanceof ObjectAnimator) {
            ((ObjectAnimator) tag).cancel();
        }
        view.setRotation(0.0F);
    }

    public final void resetTranslation(@NonNull2 View view) {
        // Cancelling the property animation keeps SlideRunnable's end action from running, so no
        // further run is scheduled. The already posted run is then removed and the tag cleared,
        // which lets startSwipe start again.
        view.animate().cancel();
        view.setTranslationX(0.0F);
        Object tag = view.getTag(R.id.shake_anim_action);
        view.removeCallbacks(tag instanceof Runnable ? (Runnable) tag : null);
        view.setTag(R.id.shake_anim_action, null);
    }

    @ViewState
    public final int getAnimateState(@NonNull2 View view) {
        Object tag = view.getTag(R.id.view_animate_state);
        Integer v = null;
        if (tag instanceof Integer) {
            v = (Integer) tag;
        }
        // A missing or non-Integer tag reads as NONE.
        return v != null ? v : ViewState.NONE;
    }

    public final boolean isNegativeState(@NonNull2 View view) {
        return view.hasTransientState() && getAnimateState(view) == ViewState.NEGATIVE;
    }

    public final boolean isNonZeroState(@NonNull2 View view) {
        return view.hasTransientState() && getAnimateState(view) != ViewState.NONE;
    }

    public final boolean isPositiveState(@NonNull2 View view) {
        return view.hasTransientState() && getAnimateState(view) == ViewState.POSITIVE;
    }

    /**
     * Passing false stores NONE, which clears either state, not only the negative one.
     */
    public final void setNegativeState(@NonNull2 View view, boolean hasTransient) {
        setAnimateState(view,
                hasTransient ? ViewState.NEGATIVE : ViewState.NONE);
    }

    public final void setPositiveState(@NonNull2 View view, boolean hasTransient) {
        setAnimateState(view,
                hasTransient ? ViewState.POSITIVE : ViewState.NONE);
    }

    public final void setAnimateState(@NonNull2 View view, @ViewState int state) {
        view.setTag(R.id.view_animate_state, Integer.valueOf(state));
    }

    public final void startShake(@NonNull2 View view) {
        Object tag = view.getTag(R.id.shake_anim_action);
        if (tag instanceof ObjectAnimator) {
            ObjectAnimator objectAnimator = (ObjectAnimator) tag;
            // A running wobble is left alone, while a finished animator already in the tag is
            // restarted rather than rebuilt.
            if (objectAnimator.isRunning()) {
                return;
            } else {
                objectAnimator.start();
            }
        } else {
            // Swings to -5 and +5 degrees twice, returning to 0 between swings, over 500 ms.
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation", 0.0F, -5.0F, 0.0F, 5.0F, 0.0F, -5.0F, 0.0F,
                    5.0F, 0.0F);
            anim.setDuration(500L);
            view.setTag(R.id.shake_anim_action, anim);
            anim.start();
        }
    }

    /**
     * Bit value 4 in i substitutes a 1500 ms duration, and bit value 8 forces repeat to true.
     */
    public static void startSwipeDefaults(ShakeAnimator shakeAnimator, View view, float f, long j, boolean z, int i,
                                          Object obj) {
        shakeAnimator.startSwipe(view, f, (i & 4) != 0 ? 1500L : j, (i & 8) != 0 ? true : z);
    }

    public final void startSwipe(@NonNull2 View view, float ratio, long duration, boolean repeat) {
        if (view.getTag(R.id.shake_anim_action) instanceof Runnable) {
            return;
        }
        Runnable slideRunnable = new SlideRunnable(view, ratio, duration, repeat);
        view.setTag(R.id.shake_anim_action, slideRunnable);
        // A view with zero width or height is not yet laid out, and SlideRunnable scales its
        // distance by width, so the first run is deferred with post.
        if (view.getWidth() != 0 && view.getHeight() != 0) {
            slideRunnable.run();
        } else {
            view.post(slideRunnable);
        }
    }
}
