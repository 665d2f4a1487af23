/*
 * Source-retained annotation, for both Java and Kotlin, grouping five consecutive int mode codes
 * from 100000 to 100004.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

import org.jetbrains.annotations.NotNull;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ModeAnnotation3 {

    int MODE_DEFAULT = 100000;
    int MODE_SECOND = 100001;
    int MODE_THIRD = 100002;
    int MODE_FOURTH = 100003;
    int MODE_FIFTH = 100004;

    @NotNull
    ModeAnnotation3.ModeValues modeValues = ModeAnnotation3.ModeValues.instance;

    /**
     * ModeValues repeats the five codes as static fields and exposes one shared instance through
     * modeValues, so the codes can also be read as members of an object.
     */
    final class ModeValues {
        public static final int MODE_DEFAULT = ModeAnnotation3.MODE_DEFAULT;
        public static final int MODE_SECOND = ModeAnnotation3.MODE_SECOND;
        public static final int MODE_THIRD = ModeAnnotation3.MODE_THIRD;
        public static final int MODE_FOURTH = ModeAnnotation3.MODE_FOURTH;
        public static final int MODE_FIFTH = ModeAnnotation3.MODE_FIFTH;

        public static final ModeAnnotation3.ModeValues instance = new ModeAnnotation3.ModeValues();
    }
}
