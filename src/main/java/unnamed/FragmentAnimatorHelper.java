/*
 * Loads Android Animation objects for the four transitions named by a FragmentAnimator,
 * substituting the no_anim resource for any transition whose resource id is 0. setAnimator stores
 * the animator and reloads all four, so the fields are filled from construction on. Each of those
 * getters loads a fresh Animation on every call and overwrites its field with it; the no-op and
 * empty animations are instead created once, on first use.
 */
package unnamed;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import me.yokeyword.fragmentation.R;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * 加载FragmentAnimator对应的Animation
 */
public final class FragmentAnimatorHelper {
    public FragmentAnimator animator;
    public Context context;

    public Animation enterAnim;
    public Animation exitAnim;
    public Animation popEnterAnim;
    public Animation popExitAnim;

    public Animation noAnim;
    public Animation emptyAnim;

    public FragmentAnimatorHelper(Context context, FragmentAnimator animator) {
        this.context = context;
        setAnimator(animator);
    }

    /**
     * use for Childfragment(support)
     */
    @Nullable
    public Animation createChildFragmentAnimation(Fragment fragment) {
        // Applies to a visible pager-managed child (tag prefix android:switcher: with the
        // user-visible hint set) or to a shown child whose parent is being removed; any other
        // fragment gets null.
        if ((fragment.getTag() != null && fragment.getTag().startsWith("android:switcher:") && fragment.getUserVisibleHint())
                || (fragment.getParentFragment() != null && fragment.getParentFragment().isRemoving() && !fragment.isHidden())) {

            // An anonymous Animation applies no transformation, so the child stays as it is for as
            // long as the exit animation lasts.
            Animation animation = new Animation() {
            };
            animation.setDuration(exitAnim.getDuration());
            return animation;
        } else {
            return null;
        }
    }

    public Animation getNoAnimation() {
        if (null == noAnim) {
            noAnim = AnimationUtils.loadAnimation(context, R.anim.no_anim);
        }
        return noAnim;
    }

    public Animation getEmptyAnimation() {
        if (null == emptyAnim) {
            emptyAnim = new Animation() {
            };
        }
        return emptyAnim;
    }

    public final Animation getEnterAnimation() {
        return enterAnim = (animator.getEnter() == 0 ? AnimationUtils.loadAnimation(context, R.anim.no_anim) : AnimationUtils.loadAnimation(context, animator.getEnter()));
    }

    public final Animation getExitAnimation() {
        return exitAnim = (animator.getExit() == 0 ? AnimationUtils.loadAnimation(context, R.anim.no_anim) : AnimationUtils.loadAnimation(context, animator.getExit()));
    }

    public final Animation getPopEnterAnimation() {
        return popEnterAnim = (animator.getPopEnter() == 0 ? AnimationUtils.loadAnimation(context, R.anim.no_anim) : AnimationUtils.loadAnimation(context, animator.getPopEnter()));
    }

    public final Animation getPopExitAnimation() {
        return popExitAnim = (animator.getPopExit() == 0 ? AnimationUtils.loadAnimation(context, R.anim.no_anim) : AnimationUtils.loadAnimation(context, animator.getPopExit()));
    }

    /**
     * Calling this again replaces all four stored animations with ones loaded from the new
     * animator.
     */
    public void setAnimator(FragmentAnimator animator) {
        this.animator = animator;

        getEnterAnimation();
        getExitAnimation();
        getPopEnterAnimation();
        getPopExitAnimation();
    }

}
