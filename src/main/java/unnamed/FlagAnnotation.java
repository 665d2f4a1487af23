/*
 * Declares a marker annotation kept only in source for Java and Kotlin, with two int flag
 * constants, off as 0 and on as 1, taken from a nested holder class whose singleton is the default
 * value.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * 源码级保留的标志注解
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface FlagAnnotation {

    public final static class FlagValues {
        public static final FlagValues INSTANCE = new FlagValues();

        public static final int FLAG_OFF = 0;
        public static final int FLAG_ON = 1;
    }


    int FLAG_NONE = FlagValues.FLAG_OFF;
    int FLAG_SET = FlagValues.FLAG_ON;

    @NonNull2
    FlagValues DEFAULT_VALUE = FlagValues.INSTANCE;
}
