/*
 * Source-only annotation for int scale modes 0, 1 and 2, with the Companion repeating the same
 * values. defaultMode holds the Companion singleton itself, not one of the mode values.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

import org.jetbrains.annotations.NotNull;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ScaleMode {

    @NotNull
    public static final Companion defaultMode = Companion.INSTANCE;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_ZERO = 0;

    final class Companion {

        public static final int MODE_ONE = 1;

        public static final int MODE_ZERO = 0;
        public static final Companion INSTANCE = new Companion();

        public static final int MODE_TWO = 2;
    }
}
