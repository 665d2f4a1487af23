/*
 * Annotation holding the string names of four models. Its SOURCE retention means it exists only in
 * source code and cannot be seen at runtime.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

import org.jetbrains.annotations.NotNull;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ModelNames2 {
    @NotNull
    public static final Values VALUES = Values.INSTANCE;

    @NotNull
    public static final String DYNAMIC_FEATURE_FACE = "dynamicfeatureface";

    @NotNull
    public static final String MILD_BLUR = "MildBlur";

    @NotNull
    public static final String SEVERE_BLUR = "SevereBlur";

    @NotNull
    public static final String INPAINT2 = "inpaint2";

    /**
     * Repeats the annotation's four constants and is reachable through the VALUES singleton; a
     * change to one set must be mirrored in the other.
     */
    final class Values {
        public static final Values INSTANCE = new Values();

        @NotNull
        public static final String DYNAMIC_FEATURE_FACE = "dynamicfeatureface";

        @NotNull
        public static final String MILD_BLUR = "MildBlur";

        @NotNull
        public static final String SEVERE_BLUR = "SevereBlur";

        @NotNull
        public static final String INPAINT2 = "inpaint2";
    }
}
