/*
 * Groups the int call-mode constants 0, 1 and 2 under a source-retained annotation, so the
 * annotation is dropped at compile time while the constants are inlined. ModeHolder mirrors them
 * as fields, and DEFAULT_MODE points at its single instance.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * Source-retained int constants for call modes.
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface CallMode {
  int MODE_NONE = 0;
  int MODE_ONE = 1;
  int MODE_TWO = 2;

  final class ModeHolder {
    public static final int VALUE_NONE = MODE_NONE;
    public static final int VALUE_ONE = MODE_ONE;
    public static final int VALUE_TWO = MODE_TWO;
    public static final ModeHolder INSTANCE = new ModeHolder();
  }

  @NonNull2
  ModeHolder DEFAULT_MODE = ModeHolder.INSTANCE;
}
