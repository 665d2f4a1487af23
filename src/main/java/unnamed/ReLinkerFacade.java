/*
 * Static entry points for loading a native library through LinkerInstance. The four load methods
 * all funnel into loadLibraryWithOptions, with null for an omitted version or listener. Each call
 * builds a new LinkerInstance, so no settings carry over between calls. The builder-style methods
 * return a fresh instance after configure, setLogger or reset, for callers that chain more
 * settings. The nested interfaces define the listener, loader, installer and logger that an
 * instance works with.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class ReLinkerFacade {
    public static void loadLibrary2(final Context context, final String library) {
        loadLibraryWithOptions(context, library, null, null);
    }

    public static void loadLibraryWithListener(final Context context, final String library, final LoadListener listener) {
        loadLibraryWithOptions(context, library, null, listener);
    }

    public static void loadLibraryVersion(final Context context, final String library, final String version) {
        loadLibraryWithOptions(context, library, version, null);
    }

    public static void loadLibraryWithOptions(final Context context, final String library, final String version, final LoadListener listener) {
        new LinkerInstance().load(context, library, version, listener);
    }

    public static LinkerInstance builder() {
        return new LinkerInstance().configure();
    }

    public static LinkerInstance withLogger(final Logger2 logger) {
        return new LinkerInstance().setLogger(logger);
    }

    public static LinkerInstance withDefaults() {
        return new LinkerInstance().reset();
    }

    public interface LoadListener {
        void onSuccess();
        void onFailure(Throwable t);
    }

    public interface LibraryLoader {
        void loadLibrary(String libName);
        void markLoaded(String libName);
        String mapName(String libName);
        String findLibraryPath(String libName);

        String[] getSupportedAbis();
    }

    public interface Installer {
        void install(Context context, String[] sourceDirs, String libName, File destinationDir, LinkerInstance relinker);
    }

    public interface Logger2 {
        void log(String message);
    }
}
