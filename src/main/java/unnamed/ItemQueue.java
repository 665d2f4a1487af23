/*
 * Contract for adding ReshapeBody items, listing them, and fetching a latest item that may be
 * null.
 */
package unnamed;

import java.util.List;
import org.jetbrains.annotations.Nullable;

public interface ItemQueue {
    void addItem(@NonNull2 ReshapeBody item);

    @NonNull2
    List<ReshapeBody> getItems();

    @Nullable
    ReshapeBody getLatestItem();
}
