/*
 * Source-retained int annotation whose TYPE_NONE, TYPE_ONE and TYPE_TWO equal TypeValues 0, 1 and
 * 2. It is dropped at compile time, so it only documents the allowed values.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface TypeAnnotation {

    int TYPE_NONE = TypeValues.NONE;
    int TYPE_ONE = TypeValues.ONE;
    int TYPE_TWO = TypeValues.TWO;

    final class TypeValues {
        public static final int NONE = 0;
        public static final int ONE = 1;
        public static final int TWO = 2;

        /**
         * Single shared instance, exposed through the annotation as defaultType.
         */
        public static final TypeValues INSTANCE = new TypeValues();
    }

    @NonNull2
    TypeValues defaultType = TypeValues.INSTANCE;
}
