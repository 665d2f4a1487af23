/*
 * Creates Coil image loaders marked by storing Unit under a dedicated extras key, offers a
 * singleton factory that builds them, and checks a loader's default extras for that key.
 */
package unnamed;

import android.content.Context;

import coil3.Extras;
import coil3.ImageLoader;
import coil3.SingletonImageLoader;

import kotlin.Unit;

public final class SessionHelper {
    /**
     * Every loader the singleton asks for comes from createSession, so it gets the marker set on
     * its builder.
     */
    public static final SingletonImageLoader.Factory factory = new SingletonImageLoader.Factory() {
        @Override
        public ImageLoader newImageLoader(Context context) {
            return SessionHelper.createSession(context);
        }
    };
    public static final Extras.Key<Unit> unitKey = new Extras.Key<>(Unit.INSTANCE);

    public static ImageLoader createSession(Context context) {
        final ImageLoader.Builder loaderBuilder = new ImageLoader.Builder(context);
        loaderBuilder.getExtras().set(unitKey, Unit.INSTANCE);
        return loaderBuilder.build();
    }

    public static SingletonImageLoader.Factory getFactory() {
        return factory;
    }

    public static boolean checkUnitKey(ImageLoader loader) {
        return hasUnitKey(loader);
    }

    public static boolean hasUnitKey(ImageLoader loader) {
        return loader.getDefaults().getExtras().get(unitKey) != null;
    }
}
