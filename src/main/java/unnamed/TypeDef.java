/*
 * Source-retained annotation for Java and Kotlin, with constants 1, 2 and 3 mirrored in Values and
 * reachable as Companion. The annotation is dropped at compile time, but the constants stay
 * usable.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface TypeDef {
  public static final int TYPE_TWO = 2;
  public static final int TYPE_THREE = 3;
  public static final int TYPE_ONE = 1;
  @NonNull2
  Values Companion = Values.INSTANCE;

  public final class Values {
    public static final int ONE_VALUE = 1;
    public static final int TWO_VALUE = 2;
    public static final int THREE_VALUE = 3;
    public static final Values INSTANCE = new Values();
  }
  
}
