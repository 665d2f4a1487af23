package unnamed;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Singleton reached through INSTANCE. Every report goes through the ActionBase defaults, with
 * actionName and eventName as its fixed labels.
 */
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
    public void reportEvent(@NonNull2 String eventName, @Nullable3 Function1<? super Bundle, Unit> bundleBlock) {
        ActionBase.super.reportEvent(eventName, bundleBlock);
    }

    @Override
    public void reportEventValue(@NonNull2 String eventName, @NonNull2 String eventValue, @Nullable3 Function1<? super Bundle, Unit> bundleBlock) {
        ActionBase.super.reportEventValue(eventName, eventValue, bundleBlock);
    }

    @Override
    @NonNull2
    public String getActionName() {
        return actionName;
    }

    @Override
    @NonNull2
    public String getEventName() {
        return eventName;
    }

    @Override
    public void reportBundle(@NonNull2 Bundle bundle) {
        ActionBase.super.reportBundle(bundle);
    }

    @Override
    @NonNull2
    public String getLabel() {
        return ActionBundleSource.super.getLabel();
    }

    @Override
    @NonNull2
    public Bundle appendParams(@NonNull2 Bundle bundle) {
        return ActionBundleSource.super.appendParams(bundle);
    }

    @Override
    @NonNull2
    public Bundle appendExtraParams(@NonNull2 Bundle bundle) {
        return ActionBundleSource.super.appendExtraParams(bundle);
    }

    @Override
    public void postBundle(@NonNull2 Bundle bundle) {
        ActionBase.super.postBundle(bundle);
    }

    @Override
    public void sendBundle(@NonNull2 Bundle bundle) {
        ActionBase.super.sendBundle(bundle);
    }

    @Override
    public boolean isActive() {
        // Always false for this tracker, whatever isEnabled() returns.
        return false;
    }

    @Override
    public void reportAction(@Nullable3 Function1<? super Bundle, Unit> bundleBlock) {
        ActionBase.super.reportAction(bundleBlock);
    }

    @Override
    public boolean isEventEnabled(@NonNull2 String eventName) {
        return ActionBase.super.isEventEnabled(eventName);
    }

    @Override
    @NonNull2
    public Bundle appendCommonParams(@NonNull2 Bundle bundle) {
        return ActionBundleSource.super.appendCommonParams(bundle);
    }

    @Override
    public boolean isEnabled() {
        return ActionBase.super.isEnabled();
    }

    public void reportBack() {
        // Mask 2 marks the second parameter, bundleBlock, as omitted, so its default is used
        // instead of the null passed here.
        ActionBase.reportEvent$default(this, "返回", (Function1)null, 2, (Object)null);
    }

    public void reportGo(boolean text) {
        // true reports "文字" and false reports "图片" under the event key "Go". Mask 4 marks the
        // third parameter, bundleBlock, as omitted.
        ActionBase.reportEventValue$default(this, "Go", text ? "文字" : "图片", (Function1)null, 4, (Object)null);
    }

    public void reportTextBack() {
        // The report*Text* methods all use "文生图点击事件" as the event key and differ only in the value
        // string.
        ActionBase.reportEventValue$default(this, "文生图点击事件", "返回", (Function1)null, 4, (Object)null);
    }

    public void reportTextExport() {
        ActionBase.reportEventValue$default(this, "文生图点击事件", "导出", (Function1)null, 4, (Object)null);
    }

    public void reportTextRegenerate() {
        ActionBase.reportEventValue$default(this, "文生图点击事件", "再次生成", (Function1)null, 4, (Object)null);
    }

    public void reportTextExportClean() {
        ActionBase.reportEventValue$default(this, "文生图点击事件", "无水印导出", (Function1)null, 4, (Object)null);
    }

    public void reportImageExport() {
        // Same value strings as the "文生图点击事件" methods above, sent under "图生图点击事件" instead.
        ActionBase.reportEventValue$default(this, "图生图点击事件", "导出", (Function1)null, 4, (Object)null);
    }

    public void reportImageBack() {
        ActionBase.reportEventValue$default(this, "图生图点击事件", "返回", (Function1)null, 4, (Object)null);
    }

    public void reportImageRegenerate() {
        ActionBase.reportEventValue$default(this, "图生图点击事件", "再次生成", (Function1)null, 4, (Object)null);
    }

    public void reportImageExportClean() {
        ActionBase.reportEventValue$default(this, "图生图点击事件", "无水印导出", (Function1)null, 4, (Object)null);
    }

    static {
        ActionTracker instance = new ActionTracker();
        // Created once, when the class is initialized.
        INSTANCE = instance;
    }
}
