/*
 * Holds the share-platform identifier strings as constants on a source-retention annotation, which
 * is not kept in class files. Each constant on the annotation copies the same-named field of
 * Platforms, so the two always hold the same values, such as "qq" for QQ and "wechat_public" for
 * WECHAT_PUBLIC. These are compile-time constants, so code that uses them has the literal strings
 * inlined. PLATFORMS exposes the single Platforms instance.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface SharePlatform {
    @NonNull2
    String QQ = Platforms.QQ;
    @NonNull2
    String WECHAT = Platforms.WECHAT;
    @NonNull2
    String HUAWEI = Platforms.HUAWEI;
    @NonNull2
    String XIAOMI = Platforms.XIAOMI;
    @NonNull2
    String GOOGLE = Platforms.GOOGLE;
    @NonNull2
    String FACEBOOK = Platforms.FACEBOOK;
    @NonNull2
    String WECHAT_PUBLIC = Platforms.WECHAT_PUBLIC;
    @NonNull2
    SharePlatform.Platforms PLATFORMS = SharePlatform.Platforms.INSTANCE;

    public static final class Platforms {
        @NonNull2
        public static final String QQ = "qq";
        @NonNull2
        public static final String WECHAT = "wechat";
        @NonNull2
        public static final String HUAWEI = "huawei";
        @NonNull2
        public static final String XIAOMI = "xiaomi";
        @NonNull2
        public static final String GOOGLE = "google";
        @NonNull2
        public static final String FACEBOOK = "facebook";
        @NonNull2
        public static final String WECHAT_PUBLIC = "wechat_public";
        /**
         * A single shared instance, so the holder can also be reached as an object.
         */
        public static final SharePlatform.Platforms INSTANCE = new SharePlatform.Platforms();

    }
}
