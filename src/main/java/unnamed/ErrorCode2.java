/*
 * Source-retained annotation type for int result codes: OK is 0 and every error is negative (-1 to
 * -7, -10, -13 to -15 and -100). The same codes appear twice, as top-level constants and in the
 * ErrorCodeValues holder reached through the code field.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ErrorCode2 {
    public static final int ERROR_1 = -1;
    public static final int ERROR_10 = -10;
    public static final int ERROR_100 = -100;
    public static final int ERROR_13 = -13;
    public static final int ERROR_14 = -14;
    public static final int ERROR_15 = -15;
    public static final int ERROR_2 = -2;
    public static final int ERROR_3 = -3;
    public static final int ERROR_4 = -4;
    public static final int ERROR_5 = -5;
    public static final int ERROR_6 = -6;
    public static final int ERROR_7 = -7;
    /**
     * Zero is the only non-error value, so a caller can test success with result == OK and any
     * failure with result < 0.
     */
    public static final int OK = 0;
    @NonNull
    public static final ErrorCodeValues code = ErrorCodeValues.INSTANCE;

    /**
     * Mirrors the top-level constants one for one; changing a code means changing both copies to
     * keep them equal.
     */
    final class ErrorCodeValues {
        public static final int ERROR_1 = -1;
        public static final int ERROR_10 = -10;
        public static final int ERROR_100 = -100;
        public static final int ERROR_13 = -13;
        public static final int ERROR_14 = -14;
        public static final int ERROR_15 = -15;
        public static final int ERROR_2 = -2;
        public static final int ERROR_3 = -3;
        public static final int ERROR_4 = -4;
        public static final int ERROR_5 = -5;
        public static final int ERROR_6 = -6;
        public static final int ERROR_7 = -7;
        public static final int OK = 0;
        public static final ErrorCodeValues INSTANCE = new ErrorCodeValues();
    }
}
