/*
 * Singleton step that joins an eraser function flow to event recording and parameter filling for
 * its confirm event. Most overrides forward to the default of one chosen interface. The constants
 * supply the action name, title key, confirm text and confirm key. putParams is its only own
 * logic: it writes the sub-module and then the confirm parameters into the bundle it is given.
 */
package unnamed;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 1)
public final class PhotoEraserConfirmStep implements EraserFunctionStep, PhotoEraserConfirmWatcher, EventRecorder, EventParams {
    public static final int $stable = 0;
    @NotNull
    public static final PhotoEraserConfirmStep INSTANCE = new PhotoEraserConfirmStep();
    /**
     * actionName and confirmText hold the same text, but they are separate constants, so editing
     * one leaves the other unchanged.
     */
    @NotNull
    public static final String actionName = "\u7167\u7247\u64e6\u9664";
    @NotNull
    public static final String titleKey = "\u529f\u80fd\u540d\u79f0";
    @NotNull
    public static final String confirmText = "\u7167\u7247\u64e6\u9664";
    @NotNull
    public static final String confirmKey = "PhotoEraserFunctionConfirm";

    /**
     * Each Interface.super call picks that interface's default explicitly. Naming a different
     * interface in such a call changes which implementation runs.
     */
    @Override
    public void record(@NotNull Bundle bundle) {
        EventRecorder.super.record(bundle);
    }

    @Override
    public boolean isRecordEnabled() {
        return EventRecorder.super.isRecordEnabled();
    }

    @Override
    @NotNull
    public String getConfirmText() {
        return confirmText;
    }

    @Override
    public void recordEvent(@NotNull String event, @Nullable Function1<? super Bundle, Unit> extras) {
        EventRecorder.super.recordEvent(event, extras);
    }

    @Override
    @NotNull
    public String getEventName() {
        // The event name comes from the confirm watcher's default, not from the recorder or step
        // interfaces.
        return PhotoEraserConfirmWatcher.super.getEventName();
    }

    @Override
    @NotNull
    public String getCategory() {
        return EventParams.super.getCategory();
    }

    @Override
    @NotNull
    public String getSubModule() {
        // Comes from the EraserFunctionStep default. putParams writes this same value into the
        // bundle.
        return EraserFunctionStep.super.getSubModule();
    }

    @Override
    @NotNull
    public Bundle putCommonParams(@NotNull Bundle bundle) {
        return EventParams.super.putCommonParams(bundle);
    }

    @Override
    public void recordEventWithLabel(@NotNull String event, @NotNull String label, @Nullable Function1<? super Bundle, Unit> extras) {
        EventRecorder.super.recordEventWithLabel(event, label, extras);
    }

    @Override
    @NotNull
    public Bundle putUserParams(@NotNull Bundle bundle) {
        return EventParams.super.putUserParams(bundle);
    }

    @Override
    public void recordDefault(@Nullable Function1<? super Bundle, Unit> extras) {
        EventRecorder.super.recordDefault(extras);
    }

    @Override
    public void start() {
        EraserFunctionStep.super.start();
    }

    @Override
    public boolean isRecorded(@NotNull String event) {
        return EventRecorder.super.isRecorded(event);
    }

    @Override
    public void complete() {
        EraserFunctionStep.super.complete();
    }

    @Override
    public void cancel() {
        EraserFunctionStep.super.cancel();
    }

    @Override
    public void fail() {
        EraserFunctionStep.super.fail();
    }

    @Override
    public void putParams(@NotNull Bundle bundle) {
        // The sub-module goes in before the confirm parameters, so a confirm parameter written to
        // this bundle under the same key would replace it. The Bundle returned by putConfirmParams
        // is not used.
        bundle.putString("\u5b50\u6a21\u5757", getSubModule());
        putConfirmParams(bundle);
    }

    @Override
    @NotNull
    public Bundle putDeviceParams(@NotNull Bundle bundle) {
        return EventParams.super.putDeviceParams(bundle);
    }

    @Override
    @NotNull
    public String getActionName() {
        return actionName;
    }

    @Override
    public boolean isDebug() {
        return EventRecorder.super.isDebug();
    }

    @Override
    public void setSource(@NotNull String source) {
        EraserFunctionStep.super.setSource(source);
    }

    @Override
    @NotNull
    public Bundle putConfirmParams(@NotNull Bundle bundle) {
        return PhotoEraserConfirmWatcher.super.putConfirmParams(bundle);
    }

    @Override
    public void reset() {
        EraserFunctionStep.super.reset();
    }

    @Override
    public void submit() {
        EraserFunctionStep.super.submit();
    }

    @Override
    public void upload(@NotNull Bundle bundle) {
        EventRecorder.super.upload(bundle);
    }

    @Override
    @NotNull
    public Bundle putFunctionParams(@NotNull Bundle bundle) {
        return PhotoEraserConfirmWatcher.super.putFunctionParams(bundle);
    }

    @Override
    @NotNull
    public String getConfirmKey() {
        return confirmKey;
    }

    @Override
    @NotNull
    public String getTitleKey() {
        return titleKey;
    }
}
