/*
 * Defines a source-retained String annotation with two key constants, "mobile_code" and
 * "email_code". The top-level constants mirror the values in the nested Keys class.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * Source retention keeps the annotation out of class files. The String constants are compile-time
 * values and are inlined where they are used.
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface VerificationCodeTypes {
    @NonNull2
    public static final Keys KEYS = Keys.INSTANCE;
    @NonNull2
    public static final String MOBILE_CODE_KEY = Keys.MOBILE_CODE;
    @NonNull2
    public static final String EMAIL_CODE_KEY = Keys.EMAIL_CODE;

    final class Keys {
        @NonNull2
        public static final String EMAIL_CODE = "email_code";
        public static final Keys INSTANCE = new Keys();
        @NonNull2
        public static final String MOBILE_CODE = "mobile_code";
    }
}
