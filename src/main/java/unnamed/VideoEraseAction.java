package unnamed;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 视频擦除埋点 Action
 */
@StabilityInferred(parameters = 1)
public final class VideoEraseAction implements ActionBase, BundleWriter, ActionRecorder {

    public static final int STABILITY_FLAG = 0;

    /**
     * A null value logs nothing; setFilter and setTime behave the same way.
     */
    public final void confirmCrop(@NullableValue String value) {
        if (value == null) return;

        // Event key and value; every event in this class passes the same trailing arguments.
        ActionBase.logEventWithDefaults(this, "\u526a\u88c1\u786e\u5b9a", value, null, 4, null);
    }
    public final void setRemoveOriginalSound(boolean z) {
        // The boolean is logged as "true" or "false".
        ActionBase.logEventWithDefaults(this, "\u58f0\u97f3_\u6d88\u9664\u539f\u97f3", String.valueOf(z), null, 4, null);
    }
    public final void setFilter(@NullableValue String value) {
        if (value == null) return;

        ActionBase.logEventWithDefaults(this, "\u6ee4\u955c", value, null, 4, null);
    }
    public final void triggerGo() {
        ActionBase.logEventWithDefaults(this, "Go", "1", null, 4, null);
    }
    public final void setImportSound(boolean z) {
        ActionBase.logEventWithDefaults(this, "\u58f0\u97f3_\u5bfc\u5165\u58f0\u97f3", String.valueOf(z), null, 4, null);
    }
    public final void triggerLongPressRecord() {
        // Always logs "0", while triggerGo always logs "1".
        ActionBase.logEventWithDefaults(this, "\u58f0\u97f3_\u957f\u6309\u5f55\u97f3", "0", null, 4, null);
    }
    public final void setTime(@NullableValue String value) {
        if (value == null) return;

        ActionBase.logEventWithDefaults(this, "\u65f6\u95f4", value, null, 4, null);
    }
    public final void setRectSelectCount(int value) {
        // The count is logged as a decimal string.
        ActionBase.logEventWithDefaults(this, "\u77e9\u5f62_\u6846\u9009\u6b21\u6570", String.valueOf(value), null, 4, null);
    }
    @Override
    @NotNullValue
    public String getFeatureNameKey() {
        return featureNameLabel;
    }
    @Override
    public void cancel() {
        ActionBase.logEventWithDefaults(this, "点击", "返回", null, 4, null);
    }
    /**
     * Uses the same key as cancel, with a different value.
     */
    @Override
    public void submit() {
        ActionBase.logEventWithDefaults(this, "点击", "确定", null, 4, null);
    }

    /**
     * Created before the string fields below, but they are compile-time constants, so they are
     * already set when this runs.
     */
    @NotNullValue
    public static final VideoEraseAction INSTANCE = new VideoEraseAction();

    @NotNullValue
    public static final String actionName = "视频擦除";
    @NotNullValue
    public static final String featureNameLabel = "功能名称";

    @Override
    @NotNullValue
    public String getActionName() {
        return actionName;
    }

    @NotNullValue
    public static final String title = actionName;

    @Override
    @NotNullValue
    public String getTitle() {
        return title;
    }

    /**
     * Each override below forwards to one named interface's default, which fixes which interface
     * supplies the behaviour.
     */
    @Override
    public void fillCommonParams(@NotNullValue Bundle bundle) {
        ActionBase.super.fillCommonParams(bundle);
    }

    @Override
    public boolean isReportEnabled() {
        return ActionBase.super.isReportEnabled();
    }

    @Override
    public void logAction(@NotNullValue String value, @NullableValue Function1<? super Bundle, Unit> function) {
        ActionBase.super.logAction(value, function);
    }

    @Override
    @NotNullValue
    public String getPageName() {
        return BundleWriter.super.getPageName();
    }

    @Override
    @NotNullValue
    public String getSubModuleName() {
        return ActionRecorder.super.getSubModuleName();
    }

    @Override
    public void logEvent(@NotNullValue String key, @NotNullValue String value, @NullableValue Function1<? super Bundle, Unit> function) {
        ActionBase.super.logEvent(key, value, function);
    }

    @Override
    public void logDefaultEvent(@NullableValue Function1<? super Bundle, Unit> function) {
        ActionBase.super.logDefaultEvent(function);
    }

    @Override
    public void start() {
        ActionRecorder.super.start();
    }

    @Override
    public boolean isEventAllowed(@NotNullValue String value) {
        return ActionBase.super.isEventAllowed(value);
    }

    @Override
    public void clear() {
        ActionRecorder.super.clear();
    }

    @Override
    public void stop() {
        ActionRecorder.super.stop();
    }

    @Override
    public void fillParams(@NotNullValue Bundle bundle) {
        // Writes the sub-module name first, then adds the page params from the BundleWriter
        // default.
        bundle.putString("\u5b50\u6a21\u5757", getSubModuleName());
        putPageParams(bundle);
    }

    @Override
    public boolean isActive() {
        return ActionBase.super.isActive();
    }

    @Override
    public void setSource(@NotNullValue String value) {
        ActionRecorder.super.setSource(value);
    }

    @Override
    @NotNullValue
    public Bundle putPageParams(@NotNullValue Bundle bundle) {
        return BundleWriter.super.putPageParams(bundle);
    }

    @Override
    public void reset() {
        ActionRecorder.super.reset();
    }

    @Override
    public void fillExtraParams(@NotNullValue Bundle bundle) {
        ActionBase.super.fillExtraParams(bundle);
    }

    @Override
    @NotNullValue
    public Bundle putViewParams(@NotNullValue Bundle bundle) {
        return BundleWriter.super.putViewParams(bundle);
    }

    @Override
    @NotNullValue
    public String getSource() {
        return ActionRecorder.super.getSource();
    }
}
