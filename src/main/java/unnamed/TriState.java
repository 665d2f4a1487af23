/*
 * Source-retained int annotation for the values -1, 0 and 1; the nested holder repeats them as
 * static constants and DEFAULT points to its INSTANCE.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
@Retention(RetentionPolicy.SOURCE)
public @interface TriState {
   int NEGATIVE = -1;
   int ZERO = 0;
   int POSITIVE = 1;
   @NonNull
   TriStateHolder DEFAULT = TriStateHolder.INSTANCE;

   public static final class TriStateHolder {
      public static final int NEGATIVE = -1;
      public static final int ZERO = 0;
      public static final int POSITIVE = 1;
      public static final TriStateHolder INSTANCE = new TriStateHolder();
   }
}
