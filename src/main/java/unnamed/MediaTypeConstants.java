/*
 * Source-only annotation carrying two mode constants, 0 and 1, plus a shared Defaults singleton
 * holding the same two values.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

import org.jetbrains.annotations.NotNull;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface MediaTypeConstants {

    final class Defaults {
        /**
         * Created once in the static initializer; the annotation's DEFAULTS field refers to this
         * instance.
         */
        public static final Defaults INSTANCE;

        public static final int ZERO = 0;
        public static final int ONE = 1;

        static {
            Defaults defaults = new Defaults();
            INSTANCE = defaults;
        }
    }
    int MODE_NONE = 0;
    int MODE_ONE = 1;
    @NotNull
    Defaults DEFAULTS = Defaults.INSTANCE;
}
