/*
 * Undo counterpart of RedoNoOpCallback: invoke casts to KeyedStore, null-checks it through
 * getClass, and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public
final class UndoNoOpCallback implements Function1 {
    public static final UndoNoOpCallback INSTANCE = new UndoNoOpCallback();

    public final void accept(KeyedStore<?> keyedStore) {
        keyedStore.getClass();
    }

    @Override
    public Object invoke(Object keyedStore) {
        this.accept((KeyedStore<?>) keyedStore);
        return Unit.INSTANCE;
    }
}
