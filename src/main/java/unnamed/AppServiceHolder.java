/*
 * Lazily builds one shared PayResultHandler and caches it in the static field. The handler is a
 * CompositeProductHandler wrapping a PayHandler and a PurchaseHandler, and getServices hands back
 * that same instance on every later call.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class AppServiceHolder {
    @Nullable3
    public static PayResultHandler services;
    @NonNull2
    public static final AppServiceHolder INSTANCE = new AppServiceHolder();
    public static final int $stable = 8;

    public AppServiceHolder() {
    }

    @NonNull2
    public final PayResultHandler getServices() {
        PayResultHandler productHandler = services;
        if (productHandler == null) {
            // Double-checked: the field is read again under the lock, so two threads that both saw
            // null do not each build and store their own composite.
            synchronized (this) {
                productHandler = services;
                if (productHandler == null) {
                    PayResultHandler[] handlers = {new PayHandler(null), new PurchaseHandler(null)};
                    productHandler = new CompositeProductHandler(Integer.valueOf(50158), handlers);
                    services = productHandler;
                }
            }
        }
        return productHandler;
    }
}
