/*
 * Loads and saves lists of okhttp3 cookies per HttpUrl. NONE is a shared instance whose loads
 * always return an empty list and whose saves are discarded.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.JvmField;

import org.jetbrains.annotations.NotNull;

public interface ItemStore {
    @NotNull
    Holder Companion = Holder.INSTANCE;
    /**
     * For use where cookie persistence is not wanted; nothing passed to setItems is kept.
     */
    @NotNull
    @JvmField
    ItemStore NONE = new Holder.EmptyStore();

    @NotNull
    List<okhttp3.Cookie> getItems(@NotNull okhttp3.HttpUrl key);

    void setItems(@NotNull okhttp3.HttpUrl key, @NotNull List<okhttp3.Cookie> cookies);

    final class Holder {
        public static final Holder INSTANCE = new Holder();

        public static final class EmptyStore implements ItemStore {
            @NotNull
            @Override
            public List<okhttp3.Cookie> getItems(@NotNull okhttp3.HttpUrl key) {
                return CollectionsKt.emptyList();
            }

            @Override
            public void setItems(@NotNull okhttp3.HttpUrl key, @NotNull List<okhttp3.Cookie> items) {
            }
        }
    }
}
