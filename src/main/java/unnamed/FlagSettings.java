package unnamed;

import android.content.Context;

public final class FlagSettings {

    @gfc
    public static final c96.c<Boolean> ENABLED_KEY = new c96.c<>(Boolean.TRUE);

    @gfc
    public static final d89 createSettings(@gfc Context context) {
        return new d89.a(context).i();
    }

    /**
     * Reads the value stored under ENABLED_KEY, the same key setEnabled writes.
     */
    public static final boolean isEnabled(@gfc xre.a preferences) {
        return d96.c(preferences.m().h(), ENABLED_KEY).booleanValue();
    }

    @gfc
    public static final d89.a setEnabled(@gfc d89.a builder, boolean enabled) {
        // Returns the same builder so calls can be chained.
        builder.y().b(ENABLED_KEY, Boolean.valueOf(enabled));
        return builder;
    }
}
