/*
 * A source-only annotation for int modes. Its constants MODE_NONE 0 and MODE_SINGLE 1 are repeated
 * as NONE and SINGLE in the nested ModeConstants holder, which is reachable through DEFAULT_MODE.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

import org.jetbrains.annotations.NotNull;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ModeAnnotation2 {

    int MODE_NONE = 0;
    int MODE_SINGLE = 1;

    @NotNull
    ModeConstants DEFAULT_MODE = ModeConstants.INSTANCE;

    final class ModeConstants {
        public static final int NONE = 0;
        public static final int SINGLE = 1;

        public static final ModeConstants INSTANCE = new ModeConstants();
    }
}
