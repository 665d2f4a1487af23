/*
 * Holds fixed channel-name strings and two lookups that turn integer codes into display labels.
 * Both lookups fall back to a default label for any code without a case, so neither ever returns
 * null.
 */
package unnamed;

public final class ChannelConstants {

    @NonNull
    public static final java.lang.String qqChannel = "qq";
    @NonNull
    public static final java.lang.String wechatChannel = "wechat";
    @NonNull
    public static final java.lang.String huaweiChannel = "huawei";
    @NonNull
    public static final java.lang.String xiaomiChannel = "xiaomi";
    @NonNull
    public static final java.lang.String mobileChannel = "mobile";
    /**
     * Holds the same text as LoginCodeKeys.mobileCodeKey and CodeValues.mobileCodeValue.
     */
    @NonNull
    public static final java.lang.String mobileCodeChannel = "mobile_code";
    @NonNull
    public static final java.lang.String emailChannel = "email";
    /**
     * Holds the same text as LoginCodeKeys.emailCodeKey and CodeValues.emailCodeValue.
     */
    @NonNull
    public static final java.lang.String emailCodeChannel = "email_code";
    @NonNull
    public static final java.lang.String googleChannel = "google";
    @NonNull
    public static final java.lang.String facebookChannel = "facebook";
    @NonNull
    public static final java.lang.String wechatPublicChannel = "wechat_public";
    @NonNull
    public static final java.lang.String mobileQuickChannel = "mobile_quick";

    /**
     * Codes run 1 to 6 and 10 to 16; 7, 8, 9, 0 and negatives all reach the default label, so 8
     * returns the same text as 99.
     */
    @NonNull
    public static final java.lang.String paymentMethodName(int payMethod) {
        switch (payMethod) {
            case 1:
                return "\u652f\u4ed8\u5b9d\u652f\u4ed8";
            case 2:
                return "\u5fae\u4fe1\u652f\u4ed8";
            case 3:
                return "\u5c0f\u7c73\u652f\u4ed8";
            case 4:
                return "vivo\u652f\u4ed8";
            case 5:
                return "oppo\u652f\u4ed8";
            case 6:
                return "\u9b45\u65cf\u652f\u4ed8";
            case 10:
                return "\u534e\u4e3a\u652f\u4ed8";
            case 11:
                return "\u534e\u4e3a\u8ba2\u9605";
            case 12:
                return "\u652f\u4ed8\u5b9d\u8ba2\u9605";
            case 13:
                return "Google\u652f\u4ed8";
            case 14:
                return "Google\u8ba2\u9605";
            case 15:
                return "stript\u4fe1\u7528\u5361\u652f\u4ed8";
            case 16:
                return "\u5c0f\u7c73\u8ba2\u9605";
            // Shared fallback for every code not listed above.
            default:
                return "\u672a\u77e5\u652f\u4ed8\u65b9\u5f0f";
        }
    }

    /**
     * Known codes are 0, 1, 2, 10, 11 and 99; any other, such as 3 or 12, gets the default label.
     */
    @NonNull
    public static final java.lang.String membershipTypeName(int type) {
        switch (type) {
            case 0:
                return "\u6708\u4f1a\u5458";
            case 1:
                return "\u5e74\u4f1a\u5458";
            case 2:
                return "\u6c38\u4e45\u4f1a\u5458";
            case 10:
                return "\u5929\u4f1a\u5458";
            case 11:
                return "\u5468\u4f1a\u5458";
            case 99:
                return "\u5355\u6b21\u4ed8\u8d39\u6b21\u6570\u5305";
            default:
                return "\u672a\u77e5\u6743\u76ca\u7c7b\u578b";
        }
    }
}
