/*
 * Source-only annotation, for Java and Kotlin, naming two int modes 0 and 1, which the nested
 * ModeHolder repeats as FIRST and SECOND. DEFAULT_MODE is the holder's singleton, not one of the
 * int values.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ModeAnnotation {

    int MODE_FIRST = 0;
    int MODE_SECOND = 1;

    @NonNull2
    ModeHolder DEFAULT_MODE = ModeHolder.INSTANCE;


    public static final class ModeHolder {

        public static final int FIRST = 0;
        public static final int SECOND = 1;

        public static final ModeHolder INSTANCE = new ModeHolder();
    }
}
