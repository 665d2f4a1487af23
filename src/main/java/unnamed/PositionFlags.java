/*
 * Lists the ten allowed int values, 0 through 9, for a position setting as a source-only
 * annotation, with a holder object that repeats each value under a matching name.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * Both Java and Kotlin retention are SOURCE, so the annotation leaves nothing in the compiled
 * classes.
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface PositionFlags {
   int FLAG_NONE = 0;
   int FLAG_EIGHT = 8;
   int FLAG_ONE = 1;
   int FLAG_SEVEN = 7;
   int FLAG_NINE = 9;
   int FLAG_TWO = 2;
   int FLAG_THREE = 3;
   int FLAG_FOUR = 4;
   int FLAG_FIVE = 5;
   int FLAG_SIX = 6;
   /**
    * DEFAULT_FLAGS is the holder's single instance, not a flag value.
    */
   @NonNull2
   PositionFlagsHolder DEFAULT_FLAGS = PositionFlagsHolder.INSTANCE;

   final class PositionFlagsHolder {
      public static final int NONE_VALUE = 0;
      public static final int EIGHT_VALUE = 8;
      public static final int ONE_VALUE = 1;
      public static final int SEVEN_VALUE = 7;
      public static final int NINE_VALUE = 9;
      public static final int TWO_VALUE = 2;
      public static final int THREE_VALUE = 3;
      public static final int FOUR_VALUE = 4;
      public static final int FIVE_VALUE = 5;
      public static final int SIX_VALUE = 6;
      public static final PositionFlagsHolder INSTANCE = new PositionFlagsHolder();
   }
}
