/*
 * Source-retained annotation for Java and Kotlin, with constants 0 and 1 mirrored in Values and
 * reachable as Companion. The annotation itself is dropped at compile time, but its constants stay
 * usable.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ModeDef {
  public static final int MODE_ZERO = 0;
  public static final int MODE_ONE = 1;
  Values Companion = Values.INSTANCE;

  public final class Values {
    public static final int ZERO_VALUE = 0;
    public static final int ONE_VALUE = 1;
    public static final Values INSTANCE = new Values();
  }
  
}
