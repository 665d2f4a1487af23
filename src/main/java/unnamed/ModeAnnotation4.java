/*
 * Source-retained annotation for Java and Kotlin that defines enabled as 1 and disabled as 0. Its
 * nested ModeValues holder repeats the values 0 and 1 and is exposed as the singleton
 * defaultValue.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ModeAnnotation4 {
    int MODE_ENABLED = 1;

    int MODE_DISABLED = 0;

    @NonNull2
    ModeValues defaultValue = ModeValues.INSTANCE;

     final class ModeValues {
        public static final int VALUE_ZERO = 0;

        public static final int VALUE_ONE = 1;



        public static final ModeValues INSTANCE;

        static {
            ModeValues instance = new ModeValues();
            INSTANCE = instance;
        }
    }
}
