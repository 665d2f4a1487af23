/*
 * Source-only int annotation whose constants 0, 1 and 2 are repeated in RenderModes. DEFAULT_MODE
 * holds the RenderModes instance, not one of these ints.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

import org.jetbrains.annotations.NotNull;

/**
 * Retention is SOURCE, so no check survives compilation.
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface RenderMode {

    @NotNull
    RenderModes DEFAULT_MODE = RenderModes.INSTANCE;
    int MODE_NONE = 0;
    int MODE_PARTIAL = 1;
    int MODE_FULL = 2;

    final class RenderModes {
        public static final int NONE = 0;
        public static final int PARTIAL = 1;
        public static final int FULL = 2;
        public static final RenderModes INSTANCE = new RenderModes();
    }
}
