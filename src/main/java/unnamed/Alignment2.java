/*
 * Source-retained annotation type holding two mode constants and, through a singleton holder, the
 * alignment values START 0 and END 1; uses of the annotation itself are dropped after compilation.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface Alignment2 {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_FIRST = 1;
    @NonNull
    public static final AlignmentValues alignment = AlignmentValues.INSTANCE;

    final class AlignmentValues {
        public static final int END = 1;
        public static final int START = 0;
        public static final AlignmentValues INSTANCE = new AlignmentValues();
    }
}
