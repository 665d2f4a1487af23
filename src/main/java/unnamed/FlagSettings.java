/*
 * Stores a boolean flag in a Coil ImageLoader's default extras. setEnabled writes it on a builder,
 * and isEnabled reads it back from the built loader.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import coil3.Extras;
import coil3.ExtrasKt;
import coil3.ImageLoader;

public final class FlagSettings {

    /**
     * If no value was set, getOrDefault returns this key's default, TRUE, so the flag reads as
     * enabled.
     */
    @NonNull
    public static final Extras.Key<Boolean> ENABLED_KEY = new Extras.Key<>(Boolean.TRUE);

    @NonNull
    public static final ImageLoader createSettings(@NonNull Context context) {
        return new ImageLoader.Builder(context).build();
    }

    public static final boolean isEnabled(@NonNull ImageLoader preferences) {
        return ExtrasKt.getOrDefault(preferences.getDefaults().getExtras(), ENABLED_KEY).booleanValue();
    }

    @NonNull
    public static final ImageLoader.Builder setEnabled(@NonNull ImageLoader.Builder builder, boolean enabled) {
        builder.getExtras().set(ENABLED_KEY, Boolean.valueOf(enabled));
        return builder;
    }
}
