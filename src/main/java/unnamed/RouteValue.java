package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The value of a `RouteAnnotation`; it carries no members of its own.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface RouteValue {
}
