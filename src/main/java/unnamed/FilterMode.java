/*
 * Source-only int annotation listing three mode values: 0, 1 and 2. Its Companion repeats them as
 * static constants, and COMPANION refers to the Companion's single INSTANCE.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface FilterMode {
   int MODE_0 = 0;
   int MODE_1 = 1;
   int MODE_2 = 2;
   @NonNull2
   FilterMode.Companion COMPANION = FilterMode.Companion.INSTANCE;
   public static final class Companion {
      public static final int MODE_0 = 0;
      public static final int MODE_1 = 1;
      public static final int MODE_2 = 2;
      public static final FilterMode.Companion INSTANCE = new FilterMode.Companion();
   }
}
