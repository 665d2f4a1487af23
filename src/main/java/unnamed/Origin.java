/*
 * Source-retained annotation for strings taking one of two values, "domestic" or "foreign". The
 * same two constants appear both on the annotation and on the nested Constants object, reachable
 * through CONSTANTS, with identical values.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface Origin {

    @NonNull2
    public static final String DOMESTIC = "domestic";

    @NonNull2
    public static final String FOREIGN = "foreign";

    @NonNull2
    public static final Constants CONSTANTS = Constants.INSTANCE;

    public static final class Constants {

        @NonNull2
        public static final String DOMESTIC = "domestic";

        @NonNull2
        public static final String FOREIGN = "foreign";

        public static final Constants INSTANCE = new Constants();
    }
}
