/*
 * A source-retained annotation that marks string values as HTTP methods and carries the two
 * allowed names as constants. Constants repeats those names as fields of a nested class, and
 * DEFAULT exposes that class's one shared instance.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * Annotation for values representing HTTP methods.
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface HttpMethod2 {
    public final static String GET_METHOD = "GET";

    public final static String POST_METHOD = "POST";

    /**
     * Holder of the HTTP method constants.
     */
    final static Constants DEFAULT = Constants.INSTANCE;

    final class Constants {
        public final static String GET = GET_METHOD;
        public final static String POST = POST_METHOD;

        public static final Constants INSTANCE = new Constants();
    }
}
