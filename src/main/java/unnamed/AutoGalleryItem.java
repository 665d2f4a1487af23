/*
 * Holds an immutable pair of int resource ids, an image and a title, with value equality: two
 * items are equal exactly when both ids match, and copy builds a new item rather than changing
 * this one.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;
import org.jetbrains.annotations.Nullable;

/**
 * AutoGallery 一个图片和一个标题
 */
@StabilityInferred(parameters = 1)
public final class AutoGalleryItem {

    /**
     * @property [imgRes] 图片资源id
     */
    public final int imgRes;

    /**
     * @property titleRes 标题
     */
    public final int titleRes;

    public AutoGalleryItem(int imgRes, int titleRes) {
        this.imgRes = imgRes;
        this.titleRes = titleRes;
    }

    /**
     * Each set bit in mask keeps the item's own value instead of the argument: bit 1 keeps imgRes
     * and bit 2 keeps titleRes, so for item (1, 2), mask 1 with arguments (5, 7) gives (1, 7).
     */
    public static AutoGalleryItem copy$default(AutoGalleryItem item, int imgRes, int titleRes, int mask, Object marker) {
        return item.copy((mask & 1) != 0 ? item.imgRes : imgRes, (mask & 2) != 0 ? item.titleRes : titleRes);
    }

    public final int getImgRes() {
        return this.imgRes;
    }

    public final int getTitleRes() {
        return this.titleRes;
    }

    @NonNull2
    public final AutoGalleryItem copy(int imgRes, int titleRes) {
        return new AutoGalleryItem(imgRes, titleRes);
    }

    public final int component1() {
        return this.imgRes;
    }

    public final int component2() {
        return this.titleRes;
    }

    /**
     * Integer.hashCode returns the value itself, so item (1, 2) hashes to 1 * 31 + 2 = 33.
     */
    public int hashCode() {
        return (Integer.hashCode(this.imgRes) * 31) + Integer.hashCode(this.titleRes);
    }

    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AutoGalleryItem)) {
            return false;
        }
        AutoGalleryItem it = (AutoGalleryItem) other;
        if (this.imgRes != it.imgRes) {
            return false;
        }
        return this.titleRes == it.titleRes;
    }

    @NonNull2
    public String toString() {
        return "AutoGalleryItem(imgRes=" + this.imgRes + ", titleRes=" + this.titleRes + ')';
    }

    public static final int STABILITY_BITS = 0;
}
