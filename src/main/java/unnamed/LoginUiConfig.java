/*
 * Holds settings for a one-tap login screen in mutable fields. The fields are written through
 * chainable setters that return this, and most are read through getters backed by one Kotlin Lazy
 * each. Each Lazy lambda reads one field of this object at its first getValue call and returns
 * that same value afterwards, so every setter must run before the first read of the getter tied to
 * its field. Getter names often differ from the field they read, as noted at each getter. Four
 * getters (screen orientation, title, savedX, savedY) read their fields directly and see later
 * writes.
 */
package unnamed;

import android.os.Build;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Lazy;
import kotlin.LazyKt;

@StabilityInferred(parameters = 0)
public class LoginUiConfig {

    /**
     * Starts at -1 and is read once during construction to derive logoHalfWidth; setSavedX later
     * does not recompute that field.
     */
    public int savedX = -1;
    /**
     * Read once during construction to derive logoHalfHeight, in the same way savedX feeds
     * logoHalfWidth.
     */
    public int savedY = -1;

    /**
     * 显示为Dialog
     */
    public boolean dialogMode;

    /**
     * 是否需要loading框
     */
    public boolean showLoadingDialog = true;

    /**
     * 是否默认选中协议
     */
    public boolean checkedByDefault;

    /**
     * 协议是否可点击
     */
    public boolean checkBoxEnabled = true;

    /**
     * 是否显示协议
     */
    public boolean showPrivacyLink = true;

    /**
     * 屏幕方向
     */
    public int screenOrientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? 3 : 7;

    /**
     * getTitle reads this field directly, so setTitle takes effect even after the title has
     * already been read.
     */
    @NonNull2
    public String title = "本机号码一键登录";

    public int backIconRes = -1;
    /**
     * logo距离顶部的距离
     */
    private int logoY = 44;
    public int logoX = 250;
    private int logoWidth = 138;
    private int logoHeight = 255;
    private int numberMarginTop = 393;

    @NonNull2
    public String loginButtonBg = "bgas_login_btn_one_key";

    // 协议
    @NonNull2
    private String protocolName = "";
    @NonNull2
    private String protocolUrl = "";
    @NonNull2
    public String protocol2Name = "";
    @NonNull2
    public String protocol2Url = "";
    /**
     * 渐变起始颜色
     */
    public int gradientStart = 0xFF000000;
    /**
     * 渐变结束颜色
     */
    private int gradientEnd = 0xFFFF0000;

    public boolean navBackVisible = true;
    public boolean statusBarDark = true;
    private int navTitleSize = -1;
    private int sloganSize = 20;
    private int numberSize = 20;
    private int numberColor = 0xFF000000;
    @NonNull2
    public String agreementPrefix = "bgas_authsdk_in_activity_anim";
    @NonNull2
    private String agreementInAnim = "bgas_authsdk_out_activity_anim";
    @NonNull2
    private String agreementOutAnim = "bgas_authsdk_in_activity_anim";
    @NonNull2
    public String protocolOutAnim = "bgas_authsdk_out_activity_anim";
    @NonNull2
    private String protocolLeftMark = "《";
    @NonNull2
    private String protocolRightMark = "》";

    public boolean autoCheckPrivacy;
    public int orientation;

    // 以下各值在首次读取时缓存，之后再修改对应字段不会影响 getter 的返回值
    @NonNull2
    public final Lazy logoWidthLazy = LazyKt.lazy(() -> backIconRes);
    @NonNull2
    public final Lazy navTitleSizeLazy = LazyKt.lazy(() -> logoX);
    @NonNull2
    public final Lazy logoMarginTopLazy = LazyKt.lazy(() -> logoY);
    @NonNull2
    public final Lazy numberMarginTopLazy = LazyKt.lazy(() -> logoWidth);
    /**
     * logo高度
     */
    @NonNull2
    public final Lazy logoHeightLazy = LazyKt.lazy(() -> logoHeight);
    @NonNull2
    public final Lazy loginButtonHeightResLazy = LazyKt.lazy(() -> numberMarginTop);
    @NonNull2
    public final Lazy agreementAnimOutLazy = LazyKt.lazy(() -> loginButtonBg);

    @NonNull2
    public final Lazy protocolNameAltLazy = LazyKt.lazy(() -> protocolName);
    @NonNull2
    public final Lazy protocolLeftMarkLazy = LazyKt.lazy(() -> protocolUrl);
    @NonNull2
    public final Lazy protocolRightMarkLazy = LazyKt.lazy(() -> protocol2Name);
    @NonNull2
    public final Lazy protocolMarkTextLazy = LazyKt.lazy(() -> protocol2Url);

    @NonNull2
    public final Lazy numberGravityLazy = LazyKt.lazy(() -> gradientStart);
    @NonNull2
    public final Lazy protocolStartLazy = LazyKt.lazy(() -> gradientEnd);

    @NonNull2
    public final Lazy isDialogModeFlagLazy = LazyKt.lazy(() -> checkedByDefault);
    @NonNull2
    public final Lazy showPrivacyLinkLazy = LazyKt.lazy(() -> autoCheckPrivacy);
    @NonNull2
    public final Lazy statusBarDarkLazy = LazyKt.lazy(() -> dialogMode);
    @NonNull2
    public final Lazy checkBoxEnabledLazy = LazyKt.lazy(() -> navBackVisible);
    @NonNull2
    public final Lazy showLoadingDialogLazy = LazyKt.lazy(() -> statusBarDark);
    @NonNull2
    public final Lazy logoHalfHeightLazy = LazyKt.lazy(() -> orientation);
    @NonNull2
    public final Lazy protocolMarginTopLazy = LazyKt.lazy(() -> navTitleSize);
    @NonNull2
    public final Lazy logoYLazy = LazyKt.lazy(() -> sloganSize);
    @NonNull2
    public final Lazy checkboxGrayColorLazy = LazyKt.lazy(() -> numberSize);
    @NonNull2
    public final Lazy sloganSizeLazy = LazyKt.lazy(() -> numberColor);
    @NonNull2
    public final Lazy protocolAnimInLazy = LazyKt.lazy(() -> agreementPrefix);

    @NonNull2
    public final Lazy protocolUrl2Lazy = LazyKt.lazy(() -> agreementInAnim);
    @NonNull2
    public final Lazy protocolName2Lazy = LazyKt.lazy(() -> agreementOutAnim);
    @NonNull2
    public final Lazy protocolUrlLazy = LazyKt.lazy(() -> protocolOutAnim);
    @NonNull2
    public final Lazy protocolTextContentLazy = LazyKt.lazy(() -> protocolLeftMark);
    @NonNull2
    public final Lazy loginBtnAnimLazy = LazyKt.lazy(() -> protocolRightMark);

    public int sloganGravity = 17;
    public int navBarColor = -1;
    private int navTitleColorLight = 0xFFFF0000;
    private int navBgColorAlt = 0xFFFF0000;
    private int navBgColorDark = 0xFFFF0000;
    private int navTextColor = 0xFFFF0000;
    /**
     * Field initializers run in order, so savedX is already -1 here: -1 / 3.0F is about -0.333,
     * and the int cast truncates toward zero, so this starts at 0; getAgreementOutAnim reads it.
     */
    private int logoHalfWidth = (int) (savedX / 3.0F);
    /**
     * The same derivation from savedY (-1) gives 0; getNavBgColorDark reads it.
     */
    private int logoHalfHeight = (int) (savedY / 3.0F);
    /**
     * getCornerRadii returns this array object itself, so a caller changing its elements changes
     * it for every later reader, while replacing the array through setCornerRadii after the first
     * read is not seen by the getter.
     */
    @NonNull2
    private int[] cornerRadii = {10, 10, 10, 10};
    private int buttonCornerRadius = 15;
    public int sloganColor = 0xFF000000;
    private int sloganTextSize = 12;
    public int checkboxTint = 0xFF00FF00;
    private int checkboxGrayColor = 0xFF888888;
    private int buttonHeight = 40;
    private int protocolGravity = 17;
    private int protocolMarginTop = 30;
    public int protocolTextSize = 40;
    @NonNull2
    private String loginBtnTextCn = "同意并继续";
    @NonNull2
    private String loginBtnText = "bgas_login_btn_one_key";
    private int navLogoMode = -1;
    @NonNull2
    private String loginBtnAnim = "bgas_authsdk_in_activity_anim";

    @NonNull2
    public final Lazy dialogModeLazy = LazyKt.lazy(() -> showLoadingDialog);
    @NonNull2
    public final Lazy navBgColorLightLazy = LazyKt.lazy(() -> checkBoxEnabled);
    @NonNull2
    public final Lazy numberSizeLazy = LazyKt.lazy(() -> showPrivacyLink);
    @NonNull2
    public final Lazy buttonHeightLazy = LazyKt.lazy(() -> sloganGravity);
    @NonNull2
    public final Lazy sloganTextSizeLazy = LazyKt.lazy(() -> navBarColor);
    @NonNull2
    public final Lazy numberColorLazy = LazyKt.lazy(() -> navTitleColorLight);
    @NonNull2
    public final Lazy gradientEndLazy = LazyKt.lazy(() -> navBgColorAlt);
    @NonNull2
    public final Lazy protocolGravityLazy = LazyKt.lazy(() -> navBgColorDark);
    @NonNull2
    public final Lazy buttonCornerRadiusLazy = LazyKt.lazy(() -> navTextColor);
    @NonNull2
    public final Lazy agreementOutAnimLazy = LazyKt.lazy(() -> logoHalfWidth);
    @NonNull2
    public final Lazy navBgColorDarkLazy = LazyKt.lazy(() -> logoHalfHeight);
    @NonNull2
    public final Lazy cornerRadiiLazy = LazyKt.lazy(() -> cornerRadii);
    @NonNull2
    public final Lazy checkBoxTintLazy = LazyKt.lazy(() -> buttonCornerRadius);
    @NonNull2
    public final Lazy loginBtnTextLazy = LazyKt.lazy(() -> sloganColor);

    @NonNull2
    public final Lazy navBackVisibleLazy = LazyKt.lazy(() -> sloganTextSize);
    @NonNull2
    public final Lazy sloganColorLightLazy = LazyKt.lazy(() -> checkboxTint);
    @NonNull2
    public final Lazy agreementInAnimLazy = LazyKt.lazy(() -> checkboxGrayColor);
    @NonNull2
    public final Lazy getLoginButtonHeightRes = LazyKt.lazy(() -> buttonHeight);
    @NonNull2
    public final Lazy logoHalfWidthLazy = LazyKt.lazy(() -> protocolGravity);
    @NonNull2
    public final Lazy navBgColorAltLazy = LazyKt.lazy(() -> protocolMarginTop);
    @NonNull2
    public final Lazy navTitleColorLightLazy = LazyKt.lazy(() -> protocolTextSize);
    @NonNull2
    public final Lazy loginBtnTextCnLazy = LazyKt.lazy(() -> loginBtnTextCn);
    @NonNull2
    public final Lazy protocolNameLazy = LazyKt.lazy(() -> loginBtnText);
    @NonNull2
    public final Lazy navLogoModeLazy = LazyKt.lazy(() -> navLogoMode);
    @NonNull2
    public final Lazy navTextColorLazy = LazyKt.lazy(() -> loginBtnAnim);

    public static final int STABILITY_VERSION = 8;

    /**
     * Like the other setters returning this, it only assigns the field; getSloganSize reads
     * numberColor and keeps the first value it sees.
     */
    @NonNull2
    public final LoginUiConfig setNumberColor(int numberColor) {
        this.numberColor = numberColor;
        return this;
    }

    /**
     * Returns numberSize (default 20) through checkboxGrayColorLazy, as it stood at the first
     * call; write it with setNumberSize before then.
     */
    public final int getNumberSizeDp() {
        return (Integer) checkboxGrayColorLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setNumberSize(int numberSize) {
        this.numberSize = numberSize;
        return this;
    }

    /**
     * Returns sloganGravity (default 17) through buttonHeightLazy; setSloganGravity only counts
     * before the first call.
     */
    public final int getButtonHeight() {
        return (Integer) buttonHeightLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setSloganGravity(int sloganGravity) {
        this.sloganGravity = sloganGravity;
        return this;
    }

    /**
     * Returns navBarColor (default -1), fixed at the first call; written by setNavBarColor.
     */
    public final int getSloganTextSize() {
        return (Integer) sloganTextSizeLazy.getValue();
    }

    /**
     * Returns loginBtnText, written by setLoginBtnText, as of the first call.
     */
    @NonNull2
    public final String getProtocolName() {
        return (String) protocolNameLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setNavBarColor(int navBarColor) {
        this.navBarColor = navBarColor;
        return this;
    }

    /**
     * Returns loginBtnTextCn as of the first call; later setLoginBtnTextCn calls are not seen.
     */
    @NonNull2
    public final String getLoginBtnTextCn() {
        return (String) loginBtnTextCnLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setLoginBtnText(@NonNull2 String loginBtnText) {
        this.loginBtnText = loginBtnText;
        return this;
    }

    /**
     * Returns protocolTextSize (default 40), written by setProtocolTextSize.
     */
    public final int getNavTitleColorLight() {
        return (Integer) navTitleColorLightLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setLoginBtnTextCn(@NonNull2 String loginBtnTextCn) {
        this.loginBtnTextCn = loginBtnTextCn;
        return this;
    }

    /**
     * Returns navLogoMode (default -1), written by setNavLogoMode.
     */
    public final int getNavLogoMode() {
        return (Integer) navLogoModeLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setProtocolTextSize(int protocolTextSize) {
        this.protocolTextSize = protocolTextSize;
        return this;
    }

    /**
     * Returns protocolGravity (default 17), which setCheckboxGrayColor writes.
     */
    public final int getLogoHalfWidth() {
        return (Integer) logoHalfWidthLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setNavLogoMode(int navLogoMode) {
        this.navLogoMode = navLogoMode;
        return this;
    }

    /**
     * Returns checkboxGrayColor as an int, written by setAgreementAnimIn.
     */
    public final int getAgreementInAnim() {
        return (Integer) agreementInAnimLazy.getValue();
    }

    /**
     * Writes protocolGravity, read by getLogoHalfWidth; the checkboxGrayColor field is written by
     * setAgreementAnimIn instead.
     */
    @NonNull2
    public final LoginUiConfig setCheckboxGrayColor(int protocolGravity) {
        this.protocolGravity = protocolGravity;
        return this;
    }

    /**
     * Returns checkboxTint, written by setSloganColor.
     */
    public final int getSloganColorLight() {
        return (Integer) sloganColorLightLazy.getValue();
    }

    /**
     * Writes checkboxGrayColor, which getAgreementInAnim reads.
     */
    @NonNull2
    public final LoginUiConfig setAgreementAnimIn(int checkboxGrayColor) {
        this.checkboxGrayColor = checkboxGrayColor;
        return this;
    }

    /**
     * Returns the int buttonHeight (default 40) through the Lazy field named
     * getLoginButtonHeightRes; written by setButtonHeight.
     */
    public final int isCheckedByDefault() {
        return (Integer) getLoginButtonHeightRes.getValue();
    }

    /**
     * Writes checkboxTint, which getSloganColorLight reads.
     */
    @NonNull2
    public final LoginUiConfig setSloganColor(int checkboxTint) {
        this.checkboxTint = checkboxTint;
        return this;
    }

    /**
     * Returns the int sloganTextSize (default 12), written by setGradientStart.
     */
    public final int isNavBackVisible() {
        return (Integer) navBackVisibleLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setButtonHeight(int buttonHeight) {
        this.buttonHeight = buttonHeight;
        return this;
    }

    /**
     * Returns protocolMarginTop (default 30), written by setProtocolMarginTop.
     */
    public final int getNavBgColorAlt() {
        return (Integer) navBgColorAltLazy.getValue();
    }

    /**
     * Writes sloganTextSize only, which isNavBackVisible reads; the gradient fields are set by
     * setGradientColors.
     */
    @NonNull2
    public final LoginUiConfig setGradientStart(int sloganTextSize) {
        this.sloganTextSize = sloganTextSize;
        return this;
    }

    /**
     * Returns the array held at the first call, by default the four-element {10, 10, 10, 10}.
     */
    @NonNull2
    public final int[] getCornerRadii() {
        return (int[]) cornerRadiiLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setProtocolMarginTop(int protocolMarginTop) {
        this.protocolMarginTop = protocolMarginTop;
        return this;
    }

    /**
     * Returns the String loginBtnAnim, written by setLoginBtnAnim.
     */
    @NonNull2
    public final String getNavTextColor() {
        return (String) navTextColorLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setCornerRadii(@NonNull2 int[] cornerRadii) {
        this.cornerRadii = cornerRadii;
        return this;
    }

    /**
     * Returns logoHalfHeight, which stays 0 unless setLogoHalfHeight ran before the first call.
     */
    public final int getNavBgColorDark() {
        return (Integer) navBgColorDarkLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setLoginBtnAnim(@NonNull2 String loginBtnAnim) {
        this.loginBtnAnim = loginBtnAnim;
        return this;
    }

    /**
     * Returns the boolean checkBoxEnabled (default true), written by setCheckBoxEnabled.
     */
    public final boolean getNavBgColorLight() {
        return (Boolean) navBgColorLightLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setLogoHalfHeight(int logoHalfHeight) {
        this.logoHalfHeight = logoHalfHeight;
        return this;
    }

    /**
     * Returns showLoadingDialog (default true), written by setShowLoadingDialog; the dialogMode
     * field is read by isStatusBarDark.
     */
    public final boolean isDialogMode() {
        return (Boolean) dialogModeLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setCheckBoxEnabled(boolean checkBoxEnabled) {
        this.checkBoxEnabled = checkBoxEnabled;
        return this;
    }

    /**
     * Returns the boolean showPrivacyLink (default true), written by setShowPrivacyLink.
     */
    public final boolean getNumberSize() {
        return (Boolean) numberSizeLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setShowLoadingDialog(boolean showLoadingDialog) {
        this.showLoadingDialog = showLoadingDialog;
        return this;
    }

    /**
     * Returns navTitleColorLight, written by setNavBgColorLight.
     */
    public final int getNumberColor() {
        return (Integer) numberColorLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setShowPrivacyLink(boolean showPrivacyLink) {
        this.showPrivacyLink = showPrivacyLink;
        return this;
    }

    /**
     * Returns navTextColor, written by setNavTextColor.
     */
    public final int getButtonCornerRadius() {
        return (Integer) buttonCornerRadiusLazy.getValue();
    }

    /**
     * Writes navTitleColorLight, which getNumberColor reads.
     */
    @NonNull2
    public final LoginUiConfig setNavBgColorLight(int navTitleColorLight) {
        this.navTitleColorLight = navTitleColorLight;
        return this;
    }

    /**
     * Returns navBgColorDark, written by setNavBgColorDark.
     */
    public final int getProtocolGravity() {
        return (Integer) protocolGravityLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setNavTextColor(int navTextColor) {
        this.navTextColor = navTextColor;
        return this;
    }

    /**
     * Returns the int sloganColor, written by setSloganColorLight.
     */
    public final int getLoginBtnText() {
        return (Integer) loginBtnTextLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setNavBgColorDark(int navBgColorDark) {
        this.navBgColorDark = navBgColorDark;
        return this;
    }

    /**
     * Returns buttonCornerRadius (default 15), written by setButtonCornerRadius.
     */
    public final int getCheckBoxTint() {
        return (Integer) checkBoxTintLazy.getValue();
    }

    /**
     * Writes sloganColor, which getLoginBtnText reads.
     */
    @NonNull2
    public final LoginUiConfig setSloganColorLight(int sloganColor) {
        this.sloganColor = sloganColor;
        return this;
    }

    /**
     * Returns navBgColorAlt, written by setNavBgColorAlt.
     */
    public final int getGradientEnd() {
        return (Integer) gradientEndLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setButtonCornerRadius(int buttonCornerRadius) {
        this.buttonCornerRadius = buttonCornerRadius;
        return this;
    }

    /**
     * Returns logoHalfWidth as an int, which stays 0 unless setLogoHalfWidth ran before the first
     * call.
     */
    public final int getAgreementOutAnim() {
        return (Integer) agreementOutAnimLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setNavBgColorAlt(int navBgColorAlt) {
        this.navBgColorAlt = navBgColorAlt;
        return this;
    }

    /**
     * Returns numberMarginTop (default 393), written by setNumberMarginTop.
     */
    public final int getLoginButtonHeightRes() {
        return (Integer) loginButtonHeightResLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setLogoHalfWidth(int logoHalfWidth) {
        this.logoHalfWidth = logoHalfWidth;
        return this;
    }

    @NonNull2
    public final LoginUiConfig setNumberMarginTop(int numberMarginTop) {
        this.numberMarginTop = numberMarginTop;
        return this;
    }

    /**
     * Returns gradientStart, the first argument of setGradientColors; the field is public, but
     * only its value at the first call is kept.
     */
    public final int getNumberGravity() {
        return (Integer) numberGravityLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setCheckedByDefault(boolean checkedByDefault) {
        this.checkedByDefault = checkedByDefault;
        return this;
    }

    /**
     * Returns navTitleSize (default -1), written by setNavTitleSize.
     */
    public final int getProtocolMarginTop() {
        return (Integer) protocolMarginTopLazy.getValue();
    }

    /**
     * Returns gradientEnd, the second argument of setGradientColors.
     */
    public final int getProtocolStart() {
        return (Integer) protocolStartLazy.getValue();
    }

    /**
     * Writes the same field as setScreenOrientation but returns this for chaining;
     * getScreenOrientation sees the change at any time.
     */
    @NonNull2
    public final LoginUiConfig setScreenOrientationMode(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        return this;
    }

    /**
     * Returns protocolLeftMark (default 《), written by setProtocolLeftMark.
     */
    @NonNull2
    public final String getProtocolTextContent() {
        return (String) protocolTextContentLazy.getValue();
    }

    /**
     * Returns protocolName, the first argument of setProtocol.
     */
    @NonNull2
    public final String getPrivacyOneName() {
        return (String) protocolNameAltLazy.getValue();
    }

    /**
     * Returns protocolRightMark (default 》), written by setProtocolRightMark.
     */
    @NonNull2
    public final String getLoginBtnAnim() {
        return (String) loginBtnAnimLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setNavTitleSize(int navTitleSize) {
        this.navTitleSize = navTitleSize;
        return this;
    }

    /**
     * Returns checkedByDefault (default false), written by setCheckedByDefault.
     */
    public final boolean isDialogModeFlag() {
        return (Boolean) isDialogModeFlagLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setNavBackVisible(boolean navBackVisible) {
        this.navBackVisible = navBackVisible;
        return this;
    }

    /**
     * Returns protocolUrl, the second argument of setProtocol.
     */
    @NonNull2
    public final String getProtocolLeftMark() {
        return (String) protocolLeftMarkLazy.getValue();
    }

    /**
     * Returns sloganSize (default 20), written by setSloganSize.
     */
    public final int getLogoY() {
        return (Integer) logoYLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setProtocolLeftMark(@NonNull2 String protocolLeftMark) {
        this.protocolLeftMark = protocolLeftMark;
        return this;
    }

    /**
     * Returns protocol2Name, the first argument of setProtocol2.
     */
    @NonNull2
    public final String getProtocolRightMark() {
        return (String) protocolRightMarkLazy.getValue();
    }

    /**
     * Returns orientation (default 0), written by setOrientationValue.
     */
    public final int getLogoHalfHeight() {
        return (Integer) logoHalfHeightLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setProtocolRightMark(@NonNull2 String protocolRightMark) {
        this.protocolRightMark = protocolRightMark;
        return this;
    }

    /**
     * Returns protocol2Url, the second argument of setProtocol2.
     */
    @NonNull2
    public final String getProtocolMarkText() {
        return (String) protocolMarkTextLazy.getValue();
    }

    /**
     * Returns navBackVisible (default true), written by setNavBackVisible.
     */
    public final boolean isCheckBoxEnabled() {
        return (Boolean) checkBoxEnabledLazy.getValue();
    }

    /**
     * Writes two fields read by separate getters: gradientStart by getNumberGravity and
     * gradientEnd by getProtocolStart.
     */
    @NonNull2
    public final LoginUiConfig setGradientColors(int gradientStart, int gradientEnd) {
        this.gradientStart = gradientStart;
        this.gradientEnd = gradientEnd;
        return this;
    }

    @NonNull2
    public final LoginUiConfig setSloganSize(int sloganSize) {
        this.sloganSize = sloganSize;
        return this;
    }

    /**
     * Returns agreementPrefix, the first argument of setProtocolAnim.
     */
    @NonNull2
    public final String getProtocolAnimIn() {
        return (String) protocolAnimInLazy.getValue();
    }

    /**
     * Writes protocolName, read by getPrivacyOneName, and protocolUrl, read by
     * getProtocolLeftMark.
     */
    @NonNull2
    public final LoginUiConfig setProtocol(@NonNull2 String protocolName, @NonNull2 String protocolUrl) {
        this.protocolName = protocolName;
        this.protocolUrl = protocolUrl;
        return this;
    }

    @NonNull2
    public final LoginUiConfig setOrientationValue(int orientation) {
        this.orientation = orientation;
        return this;
    }

    /**
     * Returns agreementInAnim, the second argument of setProtocolAnim.
     */
    @NonNull2
    public final String getProtocolUrl2() {
        return (String) protocolUrl2Lazy.getValue();
    }

    /**
     * Writes protocol2Name, read by getProtocolRightMark, and protocol2Url, read by
     * getProtocolMarkText.
     */
    @NonNull2
    public final LoginUiConfig setProtocol2(@NonNull2 String protocol2Name, @NonNull2 String protocol2Url) {
        this.protocol2Name = protocol2Name;
        this.protocol2Url = protocol2Url;
        return this;
    }

    /**
     * Returns agreementOutAnim, the first argument of setAgreementAnim.
     */
    @NonNull2
    public final String getProtocolName2() {
        return (String) protocolName2Lazy.getValue();
    }

    /**
     * Writes agreementPrefix, read by getProtocolAnimIn, and agreementInAnim, read by
     * getProtocolUrl2.
     */
    @NonNull2
    public final LoginUiConfig setProtocolAnim(@NonNull2 String agreementPrefix, @NonNull2 String agreementInAnim) {
        this.agreementPrefix = agreementPrefix;
        this.agreementInAnim = agreementInAnim;
        return this;
    }

    /**
     * Returns protocolOutAnim, the second argument of setAgreementAnim.
     */
    @NonNull2
    public final String getProtocolUrl() {
        return (String) protocolUrlLazy.getValue();
    }

    /**
     * Reads the field with no Lazy, so it reflects the latest write; the default is 3 on API level
     * 26 and 7 on any other level.
     */
    public final int getScreenOrientation() {
        return this.screenOrientation;
    }

    /**
     * Writes agreementOutAnim, read by getProtocolName2, and protocolOutAnim, read by
     * getProtocolUrl.
     */
    @NonNull2
    public final LoginUiConfig setAgreementAnim(@NonNull2 String agreementOutAnim, @NonNull2 String protocolOutAnim) {
        this.agreementOutAnim = agreementOutAnim;
        this.protocolOutAnim = protocolOutAnim;
        return this;
    }

    public final void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    @NonNull2
    public final LoginUiConfig setAutoCheckPrivacy(boolean autoCheckPrivacy) {
        this.autoCheckPrivacy = autoCheckPrivacy;
        return this;
    }

    /**
     * Returns autoCheckPrivacy (default false), written by setAutoCheckPrivacy.
     */
    public final boolean isShowPrivacyLink() {
        return (Boolean) showPrivacyLinkLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setStatusBarDark(boolean statusBarDark) {
        this.statusBarDark = statusBarDark;
        return this;
    }

    /**
     * Returns statusBarDark (default true), written by setStatusBarDark.
     */
    public final boolean isShowLoadingDialog() {
        return (Boolean) showLoadingDialogLazy.getValue();
    }

    @NonNull2
    public final String getTitle() {
        return this.title;
    }

    @NonNull2
    public final LoginUiConfig setLoginButtonBg(@NonNull2 String loginButtonBg) {
        this.loginButtonBg = loginButtonBg;
        return this;
    }

    /**
     * Returns loginButtonBg, written by setLoginButtonBg.
     */
    @NonNull2
    public final String getLoginBtnBg() {
        return (String) agreementAnimOutLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setLogoY(int logoY) {
        this.logoY = logoY;
        return this;
    }

    /**
     * Returns logoY (default 44), written by setLogoY.
     */
    public final int getLogoMarginTop() {
        return (Integer) logoMarginTopLazy.getValue();
    }

    /**
     * Returns logoHeight (default 255), written by setLogoHeight.
     */
    public final int getLogoHeight() {
        return (Integer) logoHeightLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setLogoHeight(int logoHeight) {
        this.logoHeight = logoHeight;
        return this;
    }

    @NonNull2
    public final LoginUiConfig setTitle(@NonNull2 String title) {
        this.title = title;
        return this;
    }

    /**
     * Returns backIconRes (default -1), written by setBackIconRes.
     */
    public final int getLogoWidth() {
        return (Integer) logoWidthLazy.getValue();
    }

    /**
     * Returns dialogMode (default false), written by setDialogMode.
     */
    public final boolean isStatusBarDark() {
        return (Boolean) statusBarDarkLazy.getValue();
    }

    /**
     * Returns logoX (default 250), written by setLogoX.
     */
    public final int getNavTitleSize() {
        return (Integer) navTitleSizeLazy.getValue();
    }

    @NonNull2
    public final LoginUiConfig setBackIconRes(int backIconRes) {
        this.backIconRes = backIconRes;
        return this;
    }

    @NonNull2
    public final LoginUiConfig setDialogMode(boolean dialogMode) {
        this.dialogMode = dialogMode;
        return this;
    }

    @NonNull2
    public final LoginUiConfig setLogoX(int logoX) {
        this.logoX = logoX;
        return this;
    }

    public final int getSavedY() {
        return this.savedY;
    }

    /**
     * getSavedY sees this at once, but logoHalfHeight was derived from the starting -1 and is not
     * updated.
     */
    public final void setSavedY(int i) {
        this.savedY = i;
    }

    public final int getSavedX() {
        return this.savedX;
    }

    /**
     * getSavedX sees this at once, but logoHalfWidth was derived from the starting -1 and is not
     * updated.
     */
    public final void setSavedX(int i) {
        this.savedX = i;
    }

    /**
     * Returns logoWidth (default 138), which setLogoMarginTop writes.
     */
    public final int getNumberMarginTop() {
        return (Integer) numberMarginTopLazy.getValue();
    }

    /**
     * Returns numberColor (default 0xFF000000), written by setNumberColor.
     */
    public final int getSloganSize() {
        return (Integer) sloganSizeLazy.getValue();
    }

    /**
     * Writes logoWidth, which getNumberMarginTop reads; getLogoMarginTop reads logoY instead.
     */
    @NonNull2
    public final LoginUiConfig setLogoMarginTop(int logoWidth) {
        this.logoWidth = logoWidth;
        return this;
    }
}
