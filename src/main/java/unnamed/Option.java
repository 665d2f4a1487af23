/*
 * Annotation with source-only retention that tags ints as one of the modes off, on or auto (0, 1,
 * 2). The same three values are repeated on a nested holder that the Companion field exposes.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface Option {
    int MODE_OFF = 0;
    int MODE_ON = 1;
    int MODE_AUTO = 2;
    @NonNull2
    OptionValues Companion = OptionValues.INSTANCE;

    public static final class OptionValues {
        public static final int MODE_OFF = 0;
        public static final int MODE_ON = 1;
        public static final int MODE_AUTO = 2;

        public static final OptionValues INSTANCE = new OptionValues();
    }
}
