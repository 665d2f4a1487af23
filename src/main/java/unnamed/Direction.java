/*
 * Source-retained annotation type with three mode constants, 0 to 2, and a singleton holder of the
 * direction values NONE 0, START 1 and END 2.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface Direction {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    @NonNull
    public static final DirectionValues direction = DirectionValues.INSTANCE;

    /**
     * Unlike Alignment2, START here is 1 and 0 means NONE, so values from the two holders can't be
     * swapped for each other.
     */
    final class DirectionValues {
        public static final int END = 2;
        public static final int NONE = 0;
        public static final int START = 1;
        public static final DirectionValues INSTANCE = new DirectionValues();
    }
}
