/*
 * Runtime-retained, documented annotation with no members, itself marked by MarkerAnnotation.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@MarkerAnnotation
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Marker {
}
