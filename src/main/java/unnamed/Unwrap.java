/*
 * Runtime-visible meta-annotation, usable only on other annotation types, with a single flag
 * unwrapValue that defaults to true.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE})
@Documented
public @interface Unwrap {
    boolean unwrapValue() default true;
}
