/*
 * Source-only annotation, invisible after compilation, holding int constants OFF = 0 and ON = 1,
 * and DEFAULT_VALUES, which points at the single Values instance carrying FIRST = 0 and SECOND =
 * 1.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface Mode2 {
    public static final int OFF = 0;
    public static final int ON = 1;
    @NonNull2
    public static final Values DEFAULT_VALUES = Values.INSTANCE;

    public static final class Values {
        public static final int FIRST = 0;
        public static final Values INSTANCE = new Values();
        public static final int SECOND = 1;
    }
}
