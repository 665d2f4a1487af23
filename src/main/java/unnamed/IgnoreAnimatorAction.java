/*
 * A shared no-op animator callback: invoke casts its argument to Animator, ignores it and returns
 * Unit. MultiAnimatorListener puts INSTANCE in the end slot when mask bit 1 is set.
 */
package unnamed;

import android.animation.Animator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class IgnoreAnimatorAction implements Function1 {
    public static final IgnoreAnimatorAction INSTANCE;
    
    public final void ignore(final Animator animator) {
    }
    
    @Override
    public Object invoke(final Object o) {
        ignore((Animator) o);
        return Unit.INSTANCE;
    }
    
    public IgnoreAnimatorAction() {
    }
    
    static {
        INSTANCE = new IgnoreAnimatorAction();
    }
}
