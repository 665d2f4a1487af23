package unnamed;

import java.util.List;

public interface ItemContainer {


    void addItem(@NonNull2 FuFace item);

    /**
     * getCurrent may return null, while getItems is declared never null.
     */
    @Nullable3
    FuFace getCurrent();

    @NonNull2
    List<FuFace> getItems();
}
