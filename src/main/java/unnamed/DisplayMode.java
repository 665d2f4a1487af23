/*
 * Marks ints that hold one of three display modes: 0, 1 or 2. The annotation has SOURCE retention,
 * so it serves only compile-time checks. The nested Constants holder repeats the same values under
 * FLAG_ names for companion-style access.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface DisplayMode {
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;

    @NonNull2
    public static final Constants CONSTANTS = Constants.INSTANCE;
    /**
     * Each FLAG_ value equals the MODE_ value of the same suffix; change them together.
     */
    public static final class Constants {
        public static final int FLAG_NONE = 0;
        public static final int FLAG_SINGLE = 1;
        public static final int FLAG_MULTI = 2;

        public static final Constants INSTANCE = new Constants();
    }
}
