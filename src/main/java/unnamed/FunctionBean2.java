/*
 * Holds a mutable pair of int ids, one for an image and one for a title, with value-style
 * equality, hashing, positional accessors and copying. Both fields are public and have setters, so
 * an instance must not be changed while it serves as a hash key or set element, or lookups will
 * miss it.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;
import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class FunctionBean2 {
    public static final int $stable = 8;
    public int imageResId;
    public int titleResId;

    public FunctionBean2(int imageResId, int titleResId) {
        this.imageResId = imageResId;
        this.titleResId = titleResId;
    }

    /**
     * Each set bit in mask keeps the source's value: bit 1 keeps imageResId and bit 2 keeps
     * titleResId. For example, mask 2 takes the new imageResId but keeps the old titleResId.
     * marker is not read.
     */
    public static FunctionBean2 copy$default(FunctionBean2 functionBean, int imageResId, int titleResId, int mask, Object marker) {
        return functionBean.copy((mask & 1) != 0 ? functionBean.imageResId : imageResId, (mask & 2) != 0 ? functionBean.titleResId : titleResId);
    }

    public final int component1() {
        return this.imageResId;
    }

    public final int component2() {
        return this.titleResId;
    }

    public final int getImageResId() {
        return this.imageResId;
    }

    public final int getTitleResId() {
        return this.titleResId;
    }

    public final void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public final void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    @NotNull
    public final FunctionBean2 copy(int imageResId, int titleResId) {
        return new FunctionBean2(imageResId, titleResId);
    }

    @Override
    @NotNull
    public String toString() {
        return "FunctionBean(imageResId=" + this.imageResId + ", titleResId=" + this.titleResId + ')';
    }

    @Override
    public int hashCode() {
        // Combines both fields as image * 31 + title, so (1, 2) hashes to 33; this stays
        // consistent with equals, which compares the same two fields.
        return Integer.hashCode(this.imageResId) * 31 + Integer.hashCode(this.titleResId);
    }

    @Override
    public boolean equals(@Nullable Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof FunctionBean2)) {
            return false;
        }
        FunctionBean2 functionBean = (FunctionBean2) object;
        if (this.imageResId != functionBean.imageResId) {
            return false;
        }
        return this.titleResId == functionBean.titleResId;
    }
}
