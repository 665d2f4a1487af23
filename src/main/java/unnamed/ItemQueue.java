package unnamed;

import java.util.List;

public interface ItemQueue {
    void addItem(@NonNull2 ReshapeBody item);

    @NonNull2
    List<ReshapeBody> getItems();

    /**
     * Nullable, so callers must handle there being no latest item.
     */
    @Nullable3
    ReshapeBody getLatestItem();
}
