/*
 * Source-retained int annotation with the values 0 and 1; the nested holder repeats them as static
 * constants and DEFAULT points to its INSTANCE.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
@Retention(RetentionPolicy.SOURCE)
public @interface Mode {
   @NonNull
   ModeHolder DEFAULT = ModeHolder.INSTANCE;
   int FIRST = 0;
   int SECOND = 1;

   public static final class ModeHolder {
      public static final int FIRST = 0;
      public static final int SECOND = 1;
      public static final ModeHolder INSTANCE = new ModeHolder();
   }
}
