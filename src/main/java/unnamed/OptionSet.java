/*
 * Source-retention annotation for Java and Kotlin naming the int options NONE 0, ONE 1 and TWO 2.
 * The constants are copied from OptionValues, and values exposes its single instance. It is absent
 * from class files and only marks the permitted values in source.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

import org.jetbrains.annotations.NotNull;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface OptionSet {

    public int ONE = OptionValues.ONE;
    public int TWO = OptionValues.TWO;
    public int NONE = OptionValues.NONE;

    @NotNull
    public OptionValues values = OptionValues.INSTANCE;

    final class OptionValues {
        public final static int NONE = 0;
        public final static int ONE = 1;
        public final static int TWO = 2;
        public final static OptionValues INSTANCE = new OptionValues();
    }
}
