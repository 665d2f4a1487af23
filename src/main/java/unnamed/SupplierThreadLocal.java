/*
 * A ThreadLocal whose first get on each thread, without a prior set, stores the supplier's result
 * for that thread.
 */
package unnamed;

import java.util.function.Supplier;

public final class SupplierThreadLocal<T> extends ThreadLocal<T> {
    public final Supplier<? extends T> supplier;

    public SupplierThreadLocal(Supplier<? extends T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public T initialValue() {
        return supplier.get();
    }
}
