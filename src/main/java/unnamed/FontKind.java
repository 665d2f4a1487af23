/*
 * A source-retained annotation that marks string values as font kinds and carries the two allowed
 * names as constants. Constants repeats those names as fields of a nested class, and DEFAULT
 * exposes that class's one shared instance.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * Annotation for values representing the font kind.
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface FontKind {
    public final static String UNKNOWN_NAME = "Unknown";

    public final static String FONT_NAME = "Font";

    /**
     * Holder of the font kind constants.
     */
    final static Constants DEFAULT = Constants.INSTANCE;

    final class Constants {
        public final static String UNKNOWN = UNKNOWN_NAME;
        public final static String FONT = FONT_NAME;

        public static final Constants INSTANCE = new Constants();
    }
}
