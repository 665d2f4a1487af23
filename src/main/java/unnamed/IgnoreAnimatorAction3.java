/*
 * A no-op Animator callback returning Unit, kept as one shared INSTANCE.
 * MultiAnimatorListener.createListenerWithDefaults uses it for the cancel slot when mask bit 4 is
 * set.
 */
package unnamed;

import android.animation.Animator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class IgnoreAnimatorAction3 implements Function1 {
    public static final IgnoreAnimatorAction3 INSTANCE;
    
    public final void ignore(final Animator animator) {
    }
    
    @Override
    public Object invoke(final Object o) {
        ignore((Animator) o);
        return Unit.INSTANCE;
    }
    
    public IgnoreAnimatorAction3() {
    }
    
    static {
        INSTANCE = new IgnoreAnimatorAction3();
    }
}
