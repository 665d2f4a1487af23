/*
 * Lists the allowed values 0, 1 and 2 for an int option as a source-only annotation, with a holder
 * object that repeats the same values.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface OptionKind {
   @NonNull2
   OptionKindHolder DEFAULT_OPTION = OptionKindHolder.INSTANCE;
   int OPTION_ONE = 1;
   int OPTION_TWO = 2;
   int OPTION_ZERO = 0;

   final class OptionKindHolder {
      public static final int ONE_VALUE = 1;
      public static final OptionKindHolder INSTANCE = new OptionKindHolder();
      public static final int ZERO_VALUE = 0;
      public static final int TWO_VALUE = 2;
   }
}
