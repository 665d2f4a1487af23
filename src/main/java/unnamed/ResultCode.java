/*
 * Source-only int annotation for three negative codes, -1 to -3. Its Companion mirrors them as
 * static constants, and COMPANION refers to the single INSTANCE, so Java and Kotlin callers read
 * identical values.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ResultCode {
   int NEGATIVE_ONE = -1;
   int NEGATIVE_TWO = -2;
   int NEGATIVE_THREE = -3;
   @NonNull2
   ResultCode.Companion COMPANION = ResultCode.Companion.INSTANCE;
   public static final class Companion {
      public static final int NEGATIVE_ONE = -1;
      public static final int NEGATIVE_TWO = -2;
      public static final int NEGATIVE_THREE = -3;
      public static final ResultCode.Companion INSTANCE = new ResultCode.Companion();
   }
}
