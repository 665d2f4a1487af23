/*
 * Defines source-retained int codes 0, 1 and 2 for auto, on and off.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ModeConstants {
    int MODE_AUTO = 0;
    int MODE_ON = 1;
    int MODE_OFF = 2;

    ModeHolder DEFAULTS = ModeHolder.INSTANCE;

    /**
     * ModeHolder repeats the same three values under shorter names, so a change to one set must be
     * matched in the other.
     */
    final class ModeHolder {
        public static final ModeHolder INSTANCE = new ModeHolder();
        public static final int AUTO = 0;
        public static final int ON = 1;
        public static final int OFF = 2;
    }
}
