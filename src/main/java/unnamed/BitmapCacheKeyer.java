/*
 * Builds Coil cache keys for Preset requests from a bitmap's identity and the preset's name. The
 * bitmap comes from the request's extras under BITMAP_KEY when one is there; otherwise it comes
 * from the mutable bitmap field, which must be set before the request is keyed.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.compose.runtime.internal.StabilityInferred;

import coil3.ExtrasKt;
import coil3.key.Keyer;
import coil3.request.Options;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class BitmapCacheKeyer implements Keyer<Preset> {
    public static final int stability = 8;

    @Nullable
    public Bitmap bitmap;

    @Nullable
    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final void setBitmap(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    @Nullable
    public String key(@NonNull2 Preset preset, @NonNull2 Options options) {
        Bitmap extraFromContext = ExtrasKt.getExtra(options, BitmapKeys.getBITMAP_KEY());
        // With no bitmap in either the extras or the field, key returns null, and Coil gets no
        // cache key for that request.
        if (extraFromContext == null) {
            extraFromContext = this.bitmap;
            if (extraFromContext == null) {
                return null;
            }
        }
        // Joins hashCode, generationId and the preset name with underscores. Because Android's
        // generationId changes when a bitmap's pixels are modified, an edited bitmap produces a
        // new key even though it is the same object.
        return extraFromContext.hashCode() + "_" + extraFromContext.getGenerationId() + "_" + preset.getName();
    }
}
