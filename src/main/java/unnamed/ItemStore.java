package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.JvmField;

public interface ItemStore {
    @NotNull
    Holder Companion = Holder.INSTANCE;
    @NotNull
    @JvmField
    ItemStore NONE = new Holder.EmptyStore();

    @NotNull
    List<StoreItem> getItems(@NotNull HttpUrl2 key);

    void setItems(@NotNull HttpUrl2 key, @NotNull List<StoreItem> cookies);

    final class Holder {
        public static final Holder INSTANCE = new Holder();

        public static final class EmptyStore implements ItemStore {
            @NotNull
            @Override
            public List<StoreItem> getItems(@NotNull HttpUrl2 key) {
                return CollectionsKt.emptyList();
            }

            @Override
            public void setItems(@NotNull HttpUrl2 key, @NotNull List<StoreItem> items) {
            }
        }
    }
}
