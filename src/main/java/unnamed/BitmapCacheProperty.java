/*
 * Holds a bitmap, an optional string key, and the bitmap's generation ID captured when the key was
 * set, and serves the bitmap as a Kotlin delegated property. getValidKey compares the captured ID
 * with the bitmap's current one, so the key is dropped once the bitmap is modified. Replacing the
 * bitmap through setBitmap or the property setter also clears the key.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class BitmapCacheProperty<T, V extends Bitmap> implements ReadWriteProperty<T, V> {
    public static final int stable = 8;
    public V bitmap;
    @Nullable
    public String key;
    @Nullable
    public Integer generationId;

    public BitmapCacheProperty(@Nullable String key, V bitmap) {
        this.key = key;
        this.bitmap = bitmap;
        // Capturing the ID now lets getValidKey notice later edits; a null bitmap leaves the ID
        // null.
        this.generationId = bitmap == null ? null : Integer.valueOf(bitmap.getGenerationId());
    }

    public BitmapCacheProperty(V bitmap) {
        this(null, bitmap);
    }

    public final V getBitmap() {
        return this.bitmap;
    }

    @Nullable
    public final String getValidKey() {
        V current = this.bitmap;
        if (current == null) {
            return null;
        }
        int currentGenerationId = current.getGenerationId();
        Integer cachedGenerationId = this.generationId;
        // A null cached ID also invalidates; e.g. ID 5 stored, bitmap later drawn on so it reports
        // 6, then key and ID are cleared and null is returned.
        if (cachedGenerationId == null || currentGenerationId != cachedGenerationId.intValue()) {
            this.key = null;
            this.generationId = null;
        }
        return this.key;
    }


    @Override
    public V getValue(T thisRef, @NonNull2 KProperty<?> property) {
        return this.bitmap;
    }

    public final void setBitmap(V bitmap) {
        // Reference comparison: setting the same instance again keeps the key, and only
        // getValidKey catches content changes.
        boolean changed = this.bitmap != bitmap;
        if (changed) {
            this.key = null;
            this.generationId = null;
            this.bitmap = bitmap;
        }
    }

    public final void setKey(@Nullable String key) {
        this.key = key;
        V current = this.bitmap;
        this.generationId = current == null ? null : Integer.valueOf(current.getGenerationId());
    }

    public final void setKeyAndBitmap(@Nullable String key, V bitmap) {
        this.key = key;
        this.generationId = bitmap == null ? null : Integer.valueOf(bitmap.getGenerationId());
        this.bitmap = bitmap;
    }

    @Override
    public void setValue(T thisRef, @NonNull2 KProperty<?> property, V bitmap) {
        this.setBitmap(bitmap);
    }
}
