/*
 * Builds the photo edit toolbar from four CropAction entries with ids 0 to 3, each pairing an icon
 * resource with a label resource for reset, rotate, horizontal flip and vertical flip. getItems
 * forwards to createEditItems, so every call returns a new list.
 */
package unnamed;

import com.ralbenex.commont.R;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PhotoEditMenu {
    public static final List getItems() {
        return createEditItems();
    }

    public static final List<CropAction> createEditItems() {
        return CollectionsKt.listOf(new CropAction[]{new CropAction(0, R.drawable.ic_pe_crop_reset, R.string.label_photo_reset), new CropAction(1, R.drawable.ic_pe_rotate, R.string.label_photo_rotate), new CropAction(2, R.drawable.ic_pe_horizontal_flip, R.string.label_photo_horizontal), new CropAction(3, R.drawable.ic_pe_vertically_flip, R.string.label_photo_vertical)});
    }
}
