/*
 * Groups four integer result codes, each equal to its numeric name. The annotation is kept only in
 * source, and the same values are repeated on a nested Constants singleton.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ResultCodes {
    final class Constants {
        public static final int CODE_1001 = 1001;
        public static final int CODE_1002 = 1002;
        public static final int CODE_1101 = 1101;
        public static final int CODE_1201 = 1201;

        /**
         * A single shared Constants object, exposed through the annotation's constants field.
         */
        public static final Constants INSTANCE = new Constants();
    }

    public static final int CODE_1001 = 1001;
    public static final int CODE_1002 = 1002;
    public static final int CODE_1101 = 1101;
    public static final int CODE_1201 = 1201;

    @NonNull2
    Constants constants = Constants.INSTANCE;
}
