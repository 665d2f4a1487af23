/*
 * Records analytics events for the video erase feature through one shared instance. Each method
 * passes an event key and a string value to trackEvent, with null as the third argument. Nullable
 * string values skip the event when they are null, and booleans and ints are sent as text.
 */
package unnamed;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 视频擦除埋点 Action
 */
@StabilityInferred(parameters = 1)
public final class VideoEraseAction implements ActionBase, BundleWriter, ActionRecorder {

    public static final int STABILITY_FLAG = 0;

    public final void confirmCrop(@Nullable String value) {
        if (value == null) return;

        trackEvent("\u526a\u88c1\u786e\u5b9a", value, null);
    }
    public final void setRemoveOriginalSound(boolean z) {
        // The flag is sent as the text true or false.
        trackEvent("\u58f0\u97f3_\u6d88\u9664\u539f\u97f3", String.valueOf(z), null);
    }
    public final void setFilter(@Nullable String value) {
        if (value == null) return;

        trackEvent("\u6ee4\u955c", value, null);
    }
    public final void triggerGo() {
        // Always sends the fixed value 1.
        trackEvent("Go", "1", null);
    }
    public final void setImportSound(boolean z) {
        trackEvent("\u58f0\u97f3_\u5bfc\u5165\u58f0\u97f3", String.valueOf(z), null);
    }
    public final void triggerLongPressRecord() {
        // Always sends the fixed value 0, whatever the press does.
        trackEvent("\u58f0\u97f3_\u957f\u6309\u5f55\u97f3", "0", null);
    }
    public final void setTime(@Nullable String value) {
        if (value == null) return;

        trackEvent("\u65f6\u95f4", value, null);
    }
    public final void setRectSelectCount(int value) {
        trackEvent("\u77e9\u5f62_\u6846\u9009\u6b21\u6570", String.valueOf(value), null);
    }
    @NotNull
    public String getFeatureNameKey() {
        return featureNameLabel;
    }
    public void cancel() {
        // Records a click event whose value is the back label; submit below sends the confirm
        // label under the same key.
        trackEvent("点击", "返回", null);
    }
    public void submit() {
        trackEvent("点击", "确定", null);
    }

    @NotNull
    public static final VideoEraseAction INSTANCE = new VideoEraseAction();

    @NotNull
    public static final String actionName = "视频擦除";
    @NotNull
    public static final String featureNameLabel = "功能名称";

    @Override
    @NotNull
    public String getActionName() {
        return actionName;
    }

    /**
     * The title and the action name are the same string.
     */
    @NotNull
    public static final String title = actionName;

    @NotNull
    public String getTitle() {
        return title;
    }
}
