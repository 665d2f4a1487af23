package unnamed;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 首页功能点击上报
 */
@StabilityInferred(parameters = 1)
public final class FeatureClickTracker implements ActionBase, ActionBundleSource {

    public static final int STABILITY_VERSION = 0;

    @NonNull2
    public static final FeatureClickTracker INSTANCE = new FeatureClickTracker();

    @NonNull2
    public static final String homeTapActionName = "home_tap_function_other";

    @NonNull2
    public static final String totalFeatureClicksKey = "Total_feature_clicks";


    /**
     * This override and the other interface overrides only forward to the interface defaults.
     */
    @Override
    public void applyBaseParams(@NonNull2 Bundle bundle) {
        ActionBase.super.applyBaseParams(bundle);
    }

    @Override
    public boolean isReportEnabled() {
        return ActionBase.super.isReportEnabled();
    }

    @Override
    public void reportEvent(@NonNull2 String eventAction, @Nullable3 Function1<? super Bundle, Unit> block) {
        ActionBase.super.reportEvent(eventAction, block);
    }

    /**
     * 更新弹窗 & TryNow
     */
    public final void onUpdateDialogTryNow() {
        ActionBase.reportClick(this, "更新弹窗&TryNow", null, 2, null);
    }

    @Override
    @NonNull2
    public String getSourceName() {
        return ActionBundleSource.super.getSourceName();
    }

    @Override
    @NonNull2
    public Bundle appendSourceParams(@NonNull2 Bundle bundle) {
        return ActionBundleSource.super.appendSourceParams(bundle);
    }

    @Override
    public void reportActionEvent(@NonNull2 String actionKey, @NonNull2 String eventName, @Nullable3 Function1<? super Bundle, Unit> block) {
        ActionBase.super.reportActionEvent(actionKey, eventName, block);
    }

    @Override
    @NonNull2
    public Bundle appendUtmParams(@NonNull2 Bundle bundle) {
        return ActionBundleSource.super.appendUtmParams(bundle);
    }

    /**
     * ？图标
     */
    public final void onHelpIconClick() {
        ActionBase.reportClick(this, "？图标", null, 2, null);
    }

    /**
     * INS图标
     */
    public final void onInsIconClick() {
        ActionBase.reportClick(this, "INS图标", null, 2, null);
    }

    public final void onUpdateDialogClose() {
        ActionBase.reportClick(this, "更新弹窗&关闭按钮", null, 2, null);
    }

    public final void onSocialLinkClick(@Nullable3 String action) {
        // A null action is appended as the text "null", giving "社交链接_null".
        ActionBase.reportClick(this, "社交链接_" + action, null, 2, null);
    }

    /**
     * 更多教程
     */
    public final void onMoreTutorialsClick() {
        ActionBase.reportClick(this, "更多教程", null, 2, null);
    }

    /**
     * Pro标识
     */
    public final void onProBadgeClick() {
        // Sets purchase tracking to source code 11 before the click is reported.
        InAppPurchaseTracker.INSTANCE.setSourceCode(11);
        ActionBase.reportClick(this, "Pro标识", null, 2, null);
    }

    /**
     * 设置与个人中心
     */
    public final void onSettingsClick() {
        ActionBase.reportClick(this, "设置与个人中心", null, 2, null);
    }

    public final void onTutorialClick(@Nullable3 String platform) {
        // A null platform is appended as the text "null", giving "教程_null".
        ActionBase.reportClick(this, "教程_" + platform, null, 2, null);
    }

    /**
     * 编辑你的照片-照片擦除
     * 编辑你的照片-视频擦除
     */
    public final void onEditPhotoEraseClick(boolean isVideo) {
        // Video erase and photo erase are reported under separate labels.
        if (isVideo) {
            ActionBase.reportClick(this, "编辑你的照片-视频擦除", null, 2, null);
        } else {
            ActionBase.reportClick(this, "编辑你的照片-照片擦除", null, 2, null);
        }
    }

    @Override
    public void reportDefaultEvent(@Nullable3 Function1<? super Bundle, Unit> block) {
        ActionBase.super.reportDefaultEvent(block);
    }

    @Override
    public boolean matchesNavItem(@NonNull2 String navItem) {
        return ActionBase.super.matchesNavItem(navItem);
    }

    @Override
    public void applyAppUtm(@NonNull2 Bundle $this$applyAppUtm) {
        // App parameters are appended before UTM parameters, and both are written into the same
        // bundle.
        appendAppParams($this$applyAppUtm);
        appendUtmParams($this$applyAppUtm);
    }

    @Override
    @NonNull2
    public Bundle appendAppParams(@NonNull2 Bundle bundle) {
        return ActionBundleSource.super.appendAppParams(bundle);
    }

    @Override
    @NonNull2
    public String getActionName() {
        // Action name returned to ActionBase for this tracker. Each button is told apart only by
        // the label it passes to reportClick.
        return homeTapActionName;
    }

    @Override
    public boolean shouldLog() {
        return ActionBase.super.shouldLog();
    }

    /**
     * 相簿
     */
    public final void onAlbumClick() {
        ActionBase.reportClick(this, "相簿", null, 2, null);
    }

    /**
     * 相簿-所有按钮
     */
    public final void onAlbumAllButtonsClick() {
        ActionBase.reportClick(this, "相簿-所有按钮", null, 2, null);
    }

    @Override
    public void applyPositionTracking(@NonNull2 Bundle $this$positionTracking) {
        ActionBase.super.applyPositionTracking($this$positionTracking);
    }

    /**
     * 编辑您的照片-所有按钮
     */
    public final void onEditPhotoAllButtonsClick() {

        ActionBase.reportClick(this, "编辑您的照片-所有按钮", null, 2, null);
    }

    /**
     * banner处会员权益窗
     */
    public final void onBannerMembershipClick() {

        // Sets purchase tracking to source code 0 before the click is reported.
        InAppPurchaseTracker.INSTANCE.setSourceCode(0);
        ActionBase.reportClick(this, "banner处会员权益窗", null, 2, null);
    }

    @Override
    @NonNull2
    public String getTotalActionName() {
        // Key for the running total of feature clicks.
        return totalFeatureClicksKey;
    }
}
