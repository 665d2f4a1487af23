/*
 * Reports home-screen taps as one analytics action: each public handler passes a fixed label, or a
 * prefix plus an argument, to reportClick. reportClick fills a bundle with the base and extra
 * params and stores the label under "Total_feature_clicks", and report sends it under the action
 * name "home_tap_function_other". Two handlers also set InAppPurchaseTracker's source code before
 * reporting. The shared INSTANCE carries no state of its own.
 */
package unnamed;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;

import org.jetbrains.annotations.Nullable;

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
     * 更新弹窗 & TryNow
     */
    public final void onUpdateDialogTryNow() {
        reportClick("更新弹窗&TryNow");
    }

    /**
     * ？图标
     */
    public final void onHelpIconClick() {
        reportClick("？图标");
    }

    /**
     * INS图标
     */
    public final void onInsIconClick() {
        reportClick("INS图标");
    }

    public final void onUpdateDialogClose() {
        reportClick("更新弹窗&关闭按钮");
    }

    /**
     * String concatenation turns a null action into the suffix "null" rather than failing.
     */
    public final void onSocialLinkClick(@Nullable String action) {
        reportClick("社交链接_" + action);
    }

    /**
     * 更多教程
     */
    public final void onMoreTutorialsClick() {
        reportClick("更多教程");
    }

    /**
     * Pro标识
     */
    public final void onProBadgeClick() {
        // The purchase source code 11 is stored before the click is reported; the banner handler
        // stores 0 instead.
        InAppPurchaseTracker.INSTANCE.setSourceCode(11);
        reportClick("Pro标识");
    }

    /**
     * 设置与个人中心
     */
    public final void onSettingsClick() {
        reportClick("设置与个人中心");
    }

    public final void onTutorialClick(@Nullable String platform) {
        reportClick("教程_" + platform);
    }

    /**
     * 编辑你的照片-照片擦除
     * 编辑你的照片-视频擦除
     */
    public final void onEditPhotoEraseClick(boolean isVideo) {
        // One handler serves both editors; isVideo only selects which label is sent.
        if (isVideo) {
            reportClick("编辑你的照片-视频擦除");
        } else {
            reportClick("编辑你的照片-照片擦除");
        }
    }

    @Override
    public boolean isIgnored() {
        // Returning false means these clicks are never marked as ignored.
        return false;
    }

    /**
     * Logs the action with the common params and the button's label under the total-clicks key.
     */
    private void reportClick(@NonNull2 String label) {
        // The lambda returns Unit.INSTANCE to satisfy the Kotlin function type. The label is put
        // last, so it overwrites any value the base or extra params placed under the same key.
        report(bundle -> {
            putBaseParams(bundle);
            putExtraParams(bundle);
            bundle.putString(getTotalActionName(), label);
            return Unit.INSTANCE;
        });
    }

    @Override
    @NonNull2
    public String getActionName() {
        return homeTapActionName;
    }

    /**
     * 相簿
     */
    public final void onAlbumClick() {
        reportClick("相簿");
    }

    /**
     * 相簿-所有按钮
     */
    public final void onAlbumAllButtonsClick() {
        reportClick("相簿-所有按钮");
    }

    /**
     * 编辑您的照片-所有按钮
     */
    public final void onEditPhotoAllButtonsClick() {

        reportClick("编辑您的照片-所有按钮");
    }

    /**
     * banner处会员权益窗
     */
    public final void onBannerMembershipClick() {

        InAppPurchaseTracker.INSTANCE.setSourceCode(0);
        reportClick("banner处会员权益窗");
    }

    @NonNull2
    public String getTotalActionName() {
        // Bundle key under which every click label is stored, shared by all handlers.
        return totalFeatureClicksKey;
    }
}
