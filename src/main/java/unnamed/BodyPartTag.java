package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * Source retention only: the annotation is gone after compilation, so only the string constants
 * exist at runtime.
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface BodyPartTag {

    @gfc
    public static final String FEMALE_ABDOMEN = "Female-Abdomen";

    @gfc
    public static final String MALE_ABDOMEN = "Male-Abdomen";

    @gfc
    public static final String MALE_BICEPS = "Male-Biceps";

    @gfc
    public static final String MALE_CHEST = "Male-Chest";

    @gfc
    public static final String MALE_MERMAID_LINE = "Male-MermaidLine";

    @gfc
    public static final Tags TAGS = Tags.INSTANCE;

    /**
     * Each constant here has the same value as the outer constant of the same name; keep both in
     * step when adding a tag.
     */
    public static final class Tags {

        @gfc
        public static final String FEMALE_ABDOMEN = "Female-Abdomen";

        public static final Tags INSTANCE = new Tags();

        @gfc
        public static final String MALE_ABDOMEN = "Male-Abdomen";

        @gfc
        public static final String MALE_BICEPS = "Male-Biceps";

        @gfc
        public static final String MALE_CHEST = "Male-Chest";

        @gfc
        public static final String MALE_MERMAID_LINE = "Male-MermaidLine";
    }
}
