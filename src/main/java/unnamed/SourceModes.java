/*
 * Source-only annotation, discarded after compilation, that groups three integer mode constants:
 * 0, 1 and 2. The constants are declared both on a nested holder class and directly on the
 * annotation.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface SourceModes {

    final class Modes {

        public static final Modes INSTANCE = new Modes();

        public static final int FIRST = 0;
        public static final int SECOND = 1;
        public static final int THIRD = 2;
    }

    @NonNull2
    Modes defaultMode = Modes.INSTANCE;

    int MODE_FIRST = 0;
    int MODE_SECOND = 1;
    int MODE_THIRD = 2;
}
