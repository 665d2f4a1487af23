/*
 * Lists the string keys for the supported login channels under a SOURCE-retention annotation that
 * exists only for compile-time checks. The nested Values holder repeats every key for
 * companion-style access. The strings are compile-time constants, so they are inlined where used,
 * and a changed value takes effect only after callers are recompiled.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface LoginType {
    @NonNull2
    public static final String LOGIN_QQ = "qq";
    @NonNull2
    public static final String LOGIN_WECHAT = "wechat";
    @NonNull2
    public static final String LOGIN_HUAWEI = "huawei";
    @NonNull2
    public static final String LOGIN_XIAOMI = "xiaomi";
    @NonNull2
    public static final String LOGIN_GOOGLE = "google";
    @NonNull2
    public static final String LOGIN_FACEBOOK = "facebook";
    @NonNull2
    public static final String LOGIN_WECHAT_PUBLIC = "wechat_public";
    @NonNull2
    public static final String LOGIN_MOBILE_CODE = "mobile_code";
    @NonNull2
    public static final String LOGIN_EMAIL_CODE = "email_code";
    @NonNull2
    public static final String LOGIN_MOBILE_QUICK = "mobile_quick";

    /**
     * Gives access to the same keys through the Values singleton.
     */
    @NonNull2
    public static final Values CONSTANTS = Values.INSTANCE;

    /**
     * Each constant here must match its namesake on the annotation; the two sets are declared
     * separately, so an edit to one does not reach the other.
     */
    public static final class Values {
        @NonNull2
        public static final String LOGIN_QQ = "qq";
        @NonNull2
        public static final String LOGIN_WECHAT = "wechat";
        @NonNull2
        public static final String LOGIN_HUAWEI = "huawei";
        @NonNull2
        public static final String LOGIN_XIAOMI = "xiaomi";
        @NonNull2
        public static final String LOGIN_GOOGLE = "google";
        @NonNull2
        public static final String LOGIN_FACEBOOK = "facebook";
        @NonNull2
        public static final String LOGIN_WECHAT_PUBLIC = "wechat_public";
        @NonNull2
        public static final String LOGIN_MOBILE_CODE = "mobile_code";
        @NonNull2
        public static final String LOGIN_EMAIL_CODE = "email_code";
        @NonNull2
        public static final String LOGIN_MOBILE_QUICK = "mobile_quick";

        public static final Values INSTANCE = new Values();
    }
}
