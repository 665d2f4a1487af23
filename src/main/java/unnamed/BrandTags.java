/*
 * Defines lowercase name strings as constants on a source-retention annotation, so the annotation
 * is dropped at compile time while its constants stay usable. The same ten values are repeated in
 * the nested BrandNames class, and BRANDS points at that class's shared instance, giving callers
 * two ways to reach each constant.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
@Retention(RetentionPolicy.SOURCE)
public @interface BrandTags {

    /**
     * The same object as BrandNames.INSTANCE, so the nested copies can be reached through the
     * annotation.
     */
    @NonNull2
    public static final BrandNames BRANDS = BrandNames.INSTANCE;

    @NonNull2
    public static final String CHINA = "china";

    @NonNull2
    public static final String FLYME = "flyme";

    @NonNull2
    public static final String GOOGLE = "google";

    @NonNull2
    public static final String HUAWEI = "huawei";

    @NonNull2
    public static final String OPPO = "oppo";

    @NonNull2
    public static final String QQ = "qq";

    @NonNull2
    public static final String SAMSUNG = "samsung";

    @NonNull2
    public static final String UMENG = "umeng";

    @NonNull2
    public static final String VIVO = "vivo";

    @NonNull2
    public static final String XIAOMI = "xiaomi";

    public static final class BrandNames {

        @NonNull2
        public static final String CHINA = "china";

        @NonNull2
        public static final String FLYME = "flyme";

        @NonNull2
        public static final String GOOGLE = "google";

        @NonNull2
        public static final String HUAWEI = "huawei";
        /**
         * Eagerly created instance that BRANDS refers to.
         */
        public static final BrandNames INSTANCE = new BrandNames();

        @NonNull2
        public static final String OPPO = "oppo";

        @NonNull2
        public static final String QQ = "qq";

        @NonNull2
        public static final String SAMSUNG = "samsung";

        @NonNull2
        public static final String UMENG = "umeng";

        @NonNull2
        public static final String VIVO = "vivo";

        @NonNull2
        public static final String XIAOMI = "xiaomi";
    }
}
