/*
 * Source-retained int annotation whose NO_MODE, FIRST_MODE and SECOND_MODE equal ModeValues 0, 1
 * and 2. It is dropped at compile time, so it only documents the allowed values.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ModeAnnotation5 {

    int NO_MODE = ModeValues.NONE;
    int FIRST_MODE = ModeValues.FIRST;
    int SECOND_MODE = ModeValues.SECOND;

    final class ModeValues {
        public static final int NONE = 0;
        public static final int FIRST = 1;
        public static final int SECOND = 2;
       
        /**
         * Single shared instance, exposed through the annotation as defaultMode.
         */
        public static final ModeValues INSTANCE = new ModeValues();
    }
    @NonNull2
    ModeValues defaultMode = ModeValues.INSTANCE;
}
