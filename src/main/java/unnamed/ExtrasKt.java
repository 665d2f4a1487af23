/*
 * Helpers for reading and merging Extras. A missing entry, or one stored as null, falls back to a
 * default chosen by the caller's context.
 */
package unnamed;

import coil3.Extras;
import coil3.request.ImageRequest;
import coil3.request.Options;
import kotlin.collections.MapsKt;
import org.jetbrains.annotations.Nullable;

public final class ExtrasKt {

    @NonNull2
    public static final Extras orEmpty(@Nullable Extras extras) {
        return extras != null ? extras : Extras.EMPTY;
    }

    @NonNull2
    public static final Extras plus(@NonNull2 Extras lhs, @NonNull2 Extras rhs) {
        // Merges both maps into a new Extras. On a duplicate key the rhs entry wins, because map
        // plus replaces left-hand values.
        return (new Extras.Builder(MapsKt.plus(lhs.asMap(), rhs.asMap()))).build();
    }

    public static final <T> T getOptionsExtra(@NonNull2 Options options, @NonNull2 Extras.Key<T> key) {
        T extra = options.getExtras().get(key);
        if (extra == null) {
            extra = key.getDefault();
        }
        return extra;
    }

    /**
     * Lookup order is the request's own extras, then its defaults' extras, then the key's default.
     * A stored null counts as absent at each step.
     */
    public static final <T> T getExtra(@NonNull2 ImageRequest request, @NonNull2 Extras.Key<T> key) {
        T extra = request.getExtras().get(key);
        if (extra == null) {
            extra = request.getDefaults().getExtras().get(key);
            if (extra == null) {
                extra = key.getDefault();
            }
        }
        return extra;
    }

    public static final <T> T getOrDefault(@NonNull2 Extras extras, @NonNull2 Extras.Key<T> key) {
        T extra = extras.get(key);
        if (extra == null) {
            extra = key.getDefault();
        }
        return extra;
    }
}
