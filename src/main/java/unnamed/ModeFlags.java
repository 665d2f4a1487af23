/*
 * Defines a source-retained int annotation and its three mode constants, 0, 1 and 2. The top-level
 * constants mirror the values in the nested Modes class.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * Source retention means the annotation is absent from class files. Only the compile-time
 * constants remain, and they are inlined where they are used.
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ModeFlags {
    @NonNull2
    public static final Modes MODES = Modes.INSTANCE;
    public static final int MODE_NONE = Modes.MODE_NONE;
    public static final int MODE_FIRST = Modes.MODE_FIRST;
    public static final int MODE_SECOND = Modes.MODE_SECOND;

    final class Modes {
        public static final int MODE_FIRST = 1;
        public static final int MODE_NONE = 0;
        public static final int MODE_SECOND = 2;
        public static final Modes INSTANCE = new Modes();
    }
}
