/*
 * A single shared tracker that sends click events for one screen through the tracking defaults it
 * inherits from ActionBase. Most overrides forward straight to those defaults, so bundle building,
 * categories and enablement are decided there. This class adds only its two fixed names, an
 * isActive of false, and the report methods. Each report method sends a fixed key and label with
 * null extras, so callers never build a bundle.
 */
package unnamed;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 1)
public final class ActionTracker implements ActionBase, ActionBundleSource {
    public static final int $stable = 0;
    @NonNull2
    public static final ActionTracker INSTANCE;
    @NonNull2
    public static final String actionName = "AI绘画";
    @NonNull2
    public static final String eventName = "点击事件";

    @Override
    public void trackAction(@NonNull2 String name, @Nullable Function1<? super Bundle, Unit> extras) {
        // The ActionBase default runs with this object as the receiver, so any name lookup it
        // makes dispatches to the overrides in this class.
        ActionBase.super.trackAction(name, extras);
    }

    @Override
    public void trackEvent(@NonNull2 String type, @NonNull2 String name, @Nullable Function1<? super Bundle, Unit> extras) {
        ActionBase.super.trackEvent(type, name, extras);
    }

    @Override
    @NonNull2
    public String getActionName() {
        return actionName;
    }

    /** Events are logged under eventName. */
    @Override
    @NonNull2
    public String getStateName() {
        return eventName;
    }

    @Override
    public void attachParams(@NonNull2 Bundle bundle) {
        ActionBase.super.attachParams(bundle);
    }

    @Override
    @NonNull2
    public String getCategory() {
        return ActionBase.super.getCategory();
    }

    @Override
    @NonNull2
    public Bundle baseParams(@NonNull2 Bundle bundle) {
        return ActionBase.super.baseParams(bundle);
    }

    @Override
    @NonNull2
    public Bundle extraParams(@NonNull2 Bundle bundle) {
        return ActionBase.super.extraParams(bundle);
    }

    @Override
    @NonNull2
    public Bundle pageParams(@NonNull2 Bundle bundle) {
        return ActionBase.super.pageParams(bundle);
    }

    @Override
    public void saveParams(@NonNull2 Bundle bundle) {
        ActionBase.super.saveParams(bundle);
    }

    @Override
    public void restoreParams(@NonNull2 Bundle bundle) {
        ActionBase.super.restoreParams(bundle);
    }

    @Override
    public boolean isActive() {
        // Fixed at false instead of deferring to ActionBase the way isTracked and isEnabled do.
        return false;
    }

    @Override
    public void trackShow(@Nullable Function1<? super Bundle, Unit> extras) {
        ActionBase.super.trackShow(extras);
    }

    @Override
    public boolean isTracked(@NonNull2 String name) {
        return ActionBase.super.isTracked(name);
    }

    @Override
    public boolean isEnabled() {
        return ActionBase.super.isEnabled();
    }

    /**
     * Goes through trackAction rather than trackEvent, so unlike the other report methods it sends
     * no event key.
     */
    public void reportBack() {
        // No extras.
        trackAction("返回", null);
    }

    public void reportGo(boolean text) {
        // true reports "文字" and false reports "图片" under the event key "Go", with no extras.
        trackEvent("Go", text ? "文字" : "图片", null);
    }

    public void reportTextBack() {
        // The four reportText methods share the key 文生图点击事件 and differ only in the label. The four
        // reportImage methods send the same labels under 图生图点击事件.
        trackEvent("文生图点击事件", "返回", null);
    }

    public void reportTextExport() {
        trackEvent("文生图点击事件", "导出", null);
    }

    public void reportTextRegenerate() {
        trackEvent("文生图点击事件", "再次生成", null);
    }

    public void reportTextExportClean() {
        trackEvent("文生图点击事件", "无水印导出", null);
    }

    public void reportImageExport() {
        trackEvent("图生图点击事件", "导出", null);
    }

    public void reportImageBack() {
        trackEvent("图生图点击事件", "返回", null);
    }

    public void reportImageRegenerate() {
        trackEvent("图生图点击事件", "再次生成", null);
    }

    public void reportImageExportClean() {
        trackEvent("图生图点击事件", "无水印导出", null);
    }

    static {
        // Runs once during class initialization, before any code can read INSTANCE.
        ActionTracker instance = new ActionTracker();
        INSTANCE = instance;
    }
}
