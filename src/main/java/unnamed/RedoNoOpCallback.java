/*
 * Redo callback whose invoke casts to KeyedStore, does nothing but null-check it, and returns
 * Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public
final class RedoNoOpCallback implements Function1 {
    public static final RedoNoOpCallback INSTANCE = new RedoNoOpCallback();

    public final void accept(KeyedStore<?> keyedStore) {
        keyedStore.getClass();
    }

    @Override
    public Object invoke(Object keyedStore) {
        this.accept((KeyedStore)keyedStore);
        return Unit.INSTANCE;
    }
}
