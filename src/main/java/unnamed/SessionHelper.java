package unnamed;

import android.content.Context;

import kotlin.Unit;

public final class SessionHelper {
    public static final ImageLoaders.ImageLoaderFactory factory = new ImageLoaders.ImageLoaderFactory() {
        @Override
        public d89 create(Context context) {
            return SessionHelper.createSession(context);
        }
    };
    /**
     * A single shared key instance. hasUnitKey looks for this same object.
     */
    public static final c96.c<Unit> unitKey = new c96.c<>(Unit.INSTANCE);

    public static d89 createSession(Context context) {
        final d89.a loaderBuilder = new d89.a(context);
        // Tags the session with unitKey so hasUnitKey can later tell it apart.
        loaderBuilder.y().b(unitKey, Unit.INSTANCE);
        return loaderBuilder.i();
    }

    public static ImageLoaders.ImageLoaderFactory getFactory() {
        return factory;
    }

    public static boolean checkUnitKey(d89 loader) {
        // Same result as hasUnitKey.
        return hasUnitKey(loader);
    }

    public static boolean hasUnitKey(d89 loader) {
        return loader.c().h().c(unitKey) != null;
    }
}
