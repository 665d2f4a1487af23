/*
 * Defines string tags for body regions, with every value repeated in the nested Tags holder.
 * SOURCE retention means the annotation is gone after compilation, so only the constant strings
 * reach runtime code.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * Retention is set twice, once for Java and once for Kotlin tooling, and both are SOURCE.
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface BodyPartTag {

    @NonNull
    public static final String FEMALE_ABDOMEN = "Female-Abdomen";

    @NonNull
    public static final String MALE_ABDOMEN = "Male-Abdomen";

    @NonNull
    public static final String MALE_BICEPS = "Male-Biceps";

    @NonNull
    public static final String MALE_CHEST = "Male-Chest";

    @NonNull
    public static final String MALE_MERMAID_LINE = "Male-MermaidLine";

    /**
     * TAGS points at the one shared Tags instance, which is a second route to the same strings.
     */
    @NonNull
    public static final Tags TAGS = Tags.INSTANCE;

    /**
     * Tags repeats each outer value by hand, so a tag changed in one place must be changed in the
     * other.
     */
    public static final class Tags {

        @NonNull
        public static final String FEMALE_ABDOMEN = "Female-Abdomen";

        public static final Tags INSTANCE = new Tags();

        @NonNull
        public static final String MALE_ABDOMEN = "Male-Abdomen";

        @NonNull
        public static final String MALE_BICEPS = "Male-Biceps";

        @NonNull
        public static final String MALE_CHEST = "Male-Chest";

        @NonNull
        public static final String MALE_MERMAID_LINE = "Male-MermaidLine";
    }
}
