/*
 * Source-retained annotation holding the two setting strings "active" and "off", each defined
 * twice with identical text: once as an interface constant and once on the Companion singleton.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * Both Java and Kotlin SOURCE retention keep the annotation out of class files, so only the
 * constants are usable at runtime.
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ActiveOffState {
    @NonNull2
    String ACTIVE = "active";
    @NonNull2
    String OFF = "off";
    @NonNull2
    Companion COMPANION = Companion.INSTANCE;

    final class Companion {
        @NonNull2
        public static final String ACTIVE = "active";
        @NonNull2
        public static final String OFF = "off";
        public static final Companion INSTANCE = new Companion();
    }
}
