/*
 * Declares a source-retained marker whose string constants list the allowed dominant color names,
 * from black through yellow, plus an undefined marker. Retention is SOURCE for both Java and
 * Kotlin, so the annotation is dropped at compile time, while the constants stay usable as
 * compile-time strings. The nested Values class repeats the same thirteen strings and holds a
 * singleton, which the annotation also exposes as INSTANCE.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface DominantColorDef {
    public static final @NonNull2 Values INSTANCE = Values.INSTANCE;

    public static final @NonNull2 String IMG_DOMINANT_COLOR_UNDEFINED = "imgDominantColorUndefined";
    public static final @NonNull2 String BLACK = "black";
    public static final @NonNull2 String BLUE = "blue";
    public static final @NonNull2 String BROWN = "brown";
    public static final @NonNull2 String GRAY = "gray";
    public static final @NonNull2 String GREEN = "green";
    public static final @NonNull2 String ORANGE = "orange";
    public static final @NonNull2 String PINK = "pink";
    public static final @NonNull2 String PURPLE = "purple";
    public static final @NonNull2 String RED = "red";
    public static final @NonNull2 String TEAL = "teal";
    public static final @NonNull2 String WHITE = "white";
    public static final @NonNull2 String YELLOW = "yellow";

    /**
     * Each string here matches the constant with the same name on the annotation, so a new color
     * has to be added to both lists with the same value.
     */
    final class Values {
        public static final @NonNull2 String IMG_DOMINANT_COLOR_UNDEFINED = "imgDominantColorUndefined";
        public static final @NonNull2 String BLACK = "black";
        public static final @NonNull2 String BLUE = "blue";
        public static final @NonNull2 String BROWN = "brown";
        public static final @NonNull2 String GRAY = "gray";
        public static final @NonNull2 String GREEN = "green";
        public static final @NonNull2 String ORANGE = "orange";
        public static final @NonNull2 String PINK = "pink";
        public static final @NonNull2 String PURPLE = "purple";
        public static final @NonNull2 String RED = "red";
        public static final @NonNull2 String TEAL = "teal";
        public static final @NonNull2 String WHITE = "white";
        public static final @NonNull2 String YELLOW = "yellow";

        public static final Values INSTANCE = new Values();
    }
}
