package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * Source-only flag values
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ModeFlags2 {
    /**
     * OFF value
     */
    int OFF = 0;

    /**
     * ON value
     */
    int ON = 1;

    /**
     * Shared instance of the constants holder
     */
    @NonNull2
    Modes defaultMode = Modes.INSTANCE;

    /**
     * modes
     */
    final class Modes {
        /**
         * First mode value
         */
        public static final int FIRST = 0;

        /**
         * Second mode value
         */
        public static final int SECOND = 1;

        /**
         * Default instance
         */
        public static final Modes INSTANCE = new Modes();
    }
}
