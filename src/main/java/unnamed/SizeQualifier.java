/*
 * A source-retained annotation type holding size name string constants. The same values are
 * repeated on a nested Companion, whose INSTANCE is also exposed as COMPANION. With SOURCE
 * retention the annotation itself is discarded at compile time and cannot be read by reflection.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * SizeQualifier - size name constants
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface SizeQualifier {

    /**
     * The same object as Companion.INSTANCE; its fields match the outer constants one for one.
     */
    @NonNull2
    public static final Companion COMPANION = Companion.INSTANCE;

    @NonNull2
    public static final String SMALL = "small";

    @NonNull2
    public static final String MEDIUM = "medium";

    @NonNull2
    public static final String LARGE = "large";

    @NonNull2
    public static final String XLARGE = "xlarge";

    @NonNull2
    public static final String XXLARGE = "xxlarge";

    @NonNull2
    public static final String HUGE = "huge";

    @NonNull2
    public static final String ICON = "icon";

    final class Companion {

        public static final Companion INSTANCE = new Companion();

        @NonNull2
        public static final String SMALL = "small";

        @NonNull2
        public static final String MEDIUM = "medium";

        @NonNull2
        public static final String LARGE = "large";

        @NonNull2
        public static final String XLARGE = "xlarge";

        @NonNull2
        public static final String XXLARGE = "xxlarge";

        @NonNull2
        public static final String HUGE = "huge";

        @NonNull2
        public static final String ICON = "icon";
    }
}
