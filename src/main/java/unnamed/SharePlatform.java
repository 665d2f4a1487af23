package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * Source-only annotation marking strings that name a share platform; values should come from these
 * constants.
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface SharePlatform {
    @gfc
    String QQ = Platforms.QQ;
    @gfc
    String WECHAT = Platforms.WECHAT;
    @gfc
    String HUAWEI = Platforms.HUAWEI;
    @gfc
    String XIAOMI = Platforms.XIAOMI;
    @gfc
    String GOOGLE = Platforms.GOOGLE;
    @gfc
    String FACEBOOK = Platforms.FACEBOOK;
    @gfc
    String WECHAT_PUBLIC = Platforms.WECHAT_PUBLIC;
    @gfc
    SharePlatform.Platforms PLATFORMS = SharePlatform.Platforms.INSTANCE;

    /**
     * Holds the actual string values; the annotation's fields alias them, so both names always
     * match.
     */
    public static final class Platforms {
        @gfc
        public static final String QQ = "qq";
        @gfc
        public static final String WECHAT = "wechat";
        @gfc
        public static final String HUAWEI = "huawei";
        @gfc
        public static final String XIAOMI = "xiaomi";
        @gfc
        public static final String GOOGLE = "google";
        @gfc
        public static final String FACEBOOK = "facebook";
        @gfc
        public static final String WECHAT_PUBLIC = "wechat_public";
        public static final SharePlatform.Platforms INSTANCE = new SharePlatform.Platforms();

    }
}
