/*
 * A source-retained annotation naming three int modes, 0 to 2, for marking mode parameters; SOURCE
 * retention in both Java and Kotlin leaves nothing of it at run time. Modes repeats the same three
 * values in a holder object.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ModeDef2 {
    int MODE_FIRST = 0;
    int MODE_SECOND = 1;
    int MODE_THIRD = 2;

    @NonNull2
    ModeDef2.Modes DEFAULT = Modes.INSTANCE;

    public final static class Modes {
        public static final int FIRST = 0;
        public static final int SECOND = 1;
        public static final int THIRD = 2;
        @NonNull2
        public static final Modes INSTANCE = new Modes();
    }
}
