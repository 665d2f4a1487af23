/*
 * Source-only annotation whose flag constants 0, 1 and 2 alias ModeConstants. Because it is
 * source-retained, nothing of it can be read at run time.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

import org.jetbrains.annotations.NotNull;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface LaunchModeAnnotation {

  int FLAG_NONE = ModeConstants.MODE_NONE;
  int FLAG_FIRST = ModeConstants.MODE_FIRST;
  int FLAG_SECOND = ModeConstants.MODE_SECOND;
  /**
   * Companion points at the one INSTANCE object held by ModeConstants.
   */
  @NotNull
  ModeConstants Companion = ModeConstants.INSTANCE;

  final class ModeConstants {

    public static final int MODE_NONE = 0;
    public static final int MODE_FIRST = 1;
    /**
     * A shifted bit, so FIRST and SECOND occupy separate bits and can be combined: FIRST | SECOND
     * = 3.
     */
    public static final int MODE_SECOND = 1 << 1;
    public static final ModeConstants INSTANCE = new ModeConstants();
  }

}
