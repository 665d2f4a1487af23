/*
 * Source-only annotation type used as a holder for two login-code key strings, with a nested
 * CodeValues class repeating the same strings and a shared CodeValues instance.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@kotlin.annotation.Retention(value = AnnotationRetention.SOURCE)
@Retention(value = RetentionPolicy.SOURCE)
public @interface LoginCodeKeys {

    @NonNull
    public static final java.lang.String mobileCodeKey = "mobile_code";
    @NonNull
    public static final java.lang.String emailCodeKey = "email_code";
    /**
     * Refers to the same singleton as CodeValues.instance, so both paths reach one object.
     */
    @NonNull
    public static final CodeValues codeValuesInstance = CodeValues.instance;

    public static final class CodeValues {

        @NonNull
        public static final java.lang.String mobileCodeValue = "mobile_code";
        @NonNull
        public static final java.lang.String emailCodeValue = "email_code";
        public static final CodeValues instance = new CodeValues();
    }
}
