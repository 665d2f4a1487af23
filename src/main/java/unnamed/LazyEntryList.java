/*
 * Loads the inspired item list once, on the first getItems call, through a lazy delegate, and
 * returns that same list on later calls.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class LazyEntryList implements GuideListener {
    public static final int STABILITY = 8;
    @NotNull
    public final Lazy lazyItems$delegate = LazyKt.lazy(() -> {
        return loadItems_delegate$lambda$0(this);
    });

    public static List loadItems_delegate$lambda$0(LazyEntryList owner) {
        List items;
        try {
            // Any throwable from loading yields an empty list, so getItems does not fail; the lazy
            // delegate caches that empty list as well.
            items = AdsStartupInitializer.INSTANCE.inspiredItems();
        } catch (Throwable e) {
            // loading failed: fall back to an empty list
            items = CollectionsKt.emptyList();
        }
        return items;
    }

    @NotNull
    public final List<InspiredBean> getItems() {
        return (List) this.lazyItems$delegate.getValue();
    }
}
