/*
 * Collects animator listeners in a list and acts as one listener that fans each event out to them,
 * while extending ObservableMatrix with an optional Matrix for the superclass. createListener and
 * the static createListenerWithDefaults build a LambdaAnimatorListener from callbacks, register it
 * and return it so the caller can later pass it to removeListener. Dispatch works on a copy of the
 * list, so changes made during a callback take effect from the next event on.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Matrix;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Forwards every animator event to all registered listeners.
@StabilityInferred(parameters = 0)
public final class MultiAnimatorListener extends ObservableMatrix implements Animator.AnimatorListener {
    /**
     * Duplicates are allowed: a listener added twice gets each event twice, and removeListener
     * drops only one occurrence.
     */
    @NonNull2
    public final List<Animator.AnimatorListener> listeners;
    
    public MultiAnimatorListener(@NonNull2 final Matrix matrix) {
        super(matrix);
        this.listeners = new ArrayList<Animator.AnimatorListener>();
    }
    
    public MultiAnimatorListener() {
        this.listeners = new ArrayList<Animator.AnimatorListener>();
    }
    
    // Uses a no-op callback for every argument whose bit is set in mask.
    public static Animator.AnimatorListener createListenerWithDefaults(final MultiAnimatorListener target, Function1 function1, Function1 function2, Function1 function3, Function1 function4, final int mask, final Object marker) {
        // Example: mask 5 (bits 1 and 4) replaces function1 and function3, so the end and cancel
        // callbacks become no-ops while function2 and function4 are kept as passed.
        if ((mask & 1) != 0) {
            function1 = IgnoreAnimatorAction.INSTANCE;
        }
        if ((mask & 2) != 0) {
            function2 = IgnoreAnimatorAction2.INSTANCE;
        }
        if ((mask & 4) != 0) {
            function3 = IgnoreAnimatorAction3.INSTANCE;
        }
        if ((mask & 8) != 0) {
            function4 = IgnoreAnimatorAction4.INSTANCE;
        }
        // Arguments map as function1 to end, function2 to start, function3 to cancel and function4
        // to repeat, matching LambdaAnimatorListener's parameter order.
        final LambdaAnimatorListener lambdaAnimatorListener = new LambdaAnimatorListener(function4, function1, function3, function2);
        target.addListener(lambdaAnimatorListener);
        return lambdaAnimatorListener;
    }
    
    public final void addListener(@NonNull2 final Animator.AnimatorListener animatorListener) {
        this.listeners.add(animatorListener);
    }
    
    public final void removeListener(@NonNull2 final Animator.AnimatorListener animatorListener) {
        this.listeners.remove(animatorListener);
    }
    
    @Override
    public void onAnimationCancel(@NonNull2 final Animator animator) {
        // Snapshot first: a listener that removes itself here would otherwise shift the live list
        // and make the index loop skip the next listener.
        final List<Animator.AnimatorListener> listeners = new ArrayList<Animator.AnimatorListener>(this.listeners);
        for (int i = 0, count = listeners.size(); i < count; ++i) {
            listeners.get(i).onAnimationCancel(animator);
        }
    }
    
    @Override
    public void onAnimationEnd(@NonNull2 final Animator animator) {
        final List<Animator.AnimatorListener> listeners = new ArrayList<Animator.AnimatorListener>(this.listeners);
        for (int i = 0, count = listeners.size(); i < count; ++i) {
            listeners.get(i).onAnimationEnd(animator);
        }
    }
    
    @Override
    public void onAnimationRepeat(@NonNull2 final Animator animator) {
        final List<Animator.AnimatorListener> listeners = new ArrayList<Animator.AnimatorListener>(this.listeners);
        for (int i = 0, count = listeners.size(); i < count; ++i) {
            listeners.get(i).onAnimationRepeat(animator);
        }
    }
    
    @Override
    public void onAnimationStart(@NonNull2 final Animator animator) {
        final List<Animator.AnimatorListener> listeners = new ArrayList<Animator.AnimatorListener>(this.listeners);
        for (int i = 0, count = listeners.size(); i < count; ++i) {
            listeners.get(i).onAnimationStart(animator);
        }
    }
    
    @NonNull2
    public final Animator.AnimatorListener createListener(@NonNull2 final Function1<? super Animator, Unit> function1, @NonNull2 final Function1<? super Animator, Unit> function2, @NonNull2 final Function1<? super Animator, Unit> function3, @NonNull2 final Function1<? super Animator, Unit> function4) {
        // Uses the same slot mapping as createListenerWithDefaults: end, start, cancel and repeat
        // for the four arguments in turn.
        final LambdaAnimatorListener lambdaAnimatorListener = new LambdaAnimatorListener(function4, function1, function3, function2);
        this.addListener(lambdaAnimatorListener);
        return lambdaAnimatorListener;
    }
}
