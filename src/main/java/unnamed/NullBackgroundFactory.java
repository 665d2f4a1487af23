/*
 * A Function1 over Context that ignores its argument and always returns null, shared as a single
 * instance. BackgroundStateKt uses it as the default factory, which sends callers to a built-in
 * factory.
 */
package unnamed;

import android.content.Context;

import kotlin.jvm.functions.Function1;

public final class NullBackgroundFactory implements Function1 {
    public static final NullBackgroundFactory instance = new NullBackgroundFactory();

    public final Void returnNull(Context it) {
        return (Void)null;
    }

    @Override
    public Object invoke(Object p1) {
        return this.returnNull((Context)p1);
    }
}
