/*
 * Holds FuFace items and exposes a current one, which may be null.
 */
package unnamed;

import java.util.List;
import org.jetbrains.annotations.Nullable;

public interface ItemContainer {


    void addItem(@NonNull2 FuFace item);

    @Nullable
    FuFace getCurrent();

    @NonNull2
    List<FuFace> getItems();
}
