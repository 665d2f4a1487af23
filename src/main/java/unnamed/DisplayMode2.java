/*
 * Declares a source-only annotation, kept neither in class files nor at runtime, whose three int
 * constants 0, 1 and 2 come from the nested Kind holder, with Kind.INSTANCE as defaultMode.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface DisplayMode2 {
    @NonNull Kind defaultMode = Kind.INSTANCE;

    int MODE_NONE = Kind.KIND_NONE;
    int MODE_SINGLE = Kind.KIND_ONE;
    int MODE_MULTI = Kind.KIND_TWO;
    final class Kind {
      public static final Kind INSTANCE = new Kind();
      public static final int KIND_NONE = 0;
      public static final int KIND_ONE = 1;
      public static final int KIND_TWO = 2;
    }
}
