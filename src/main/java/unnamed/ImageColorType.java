/*
 * Source-retained annotation listing the allowed image color type strings: mono, gray, color,
 * trans and an undefined marker. ColorTypeConstants repeats the same five values as static fields
 * with a shared INSTANCE, exposed again through CONSTANTS, so the values can also be reached
 * through an object.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * SOURCE retention for both Java and Kotlin means the annotation is not kept in class files or at
 * runtime.
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ImageColorType {
    @NonNull
    String MONO = "mono";

    @NonNull
    String GRAY = "gray";

    @NonNull
    String COLOR = "color";

    @NonNull
    String TRANS = "trans";

    @NonNull
    String IMG_COLOR_TYPE_UNDEFINED = "imgColorTypeUndefined";

    final class ColorTypeConstants {
        @NonNull
        public static final String IMG_COLOR_TYPE_UNDEFINED = "imgColorTypeUndefined";

        @NonNull
        public static final String MONO = "mono";

        @NonNull
        public static final String GRAY = "gray";

        @NonNull
        public static final String COLOR = "color";

        @NonNull
        public static final String TRANS = "trans";
        public static final ColorTypeConstants INSTANCE = new ColorTypeConstants();
    }

    @NonNull
    ColorTypeConstants CONSTANTS = ColorTypeConstants.INSTANCE;
}
