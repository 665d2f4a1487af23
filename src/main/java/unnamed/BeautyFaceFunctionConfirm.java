/*
 * Serves as a single shared step object for the portrait-beauty eraser flow that answers the
 * EraserFunctionStep, PhotoEraserConfirmWatcher, EventRecorder and EventParams interfaces at once.
 * It returns fixed strings for the title key, confirm key, confirm text and action name. Almost
 * every other method forwards to one interface's default through Interface.super, so the actual
 * recording behaviour lives in those interfaces. putParams is the one place with its own logic: it
 * adds the sub-module value and then hands the bundle to the confirm-parameter default.
 */
package unnamed;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@StabilityInferred(
        parameters = 1
)
public final class BeautyFaceFunctionConfirm implements EraserFunctionStep, PhotoEraserConfirmWatcher, EventRecorder, EventParams {
   public static final int $stable = 0;
   /**
    * Assigned once in the static initializer at the end of the class; callers share this instance
    * rather than building their own.
    */
   @NonNull
   public static final BeautyFaceFunctionConfirm INSTANCE;
   /**
    * Holds the same text as DISPLAY_NAME; getActionName returns it.
    */
   @NonNull
   public static final String ACTION_NAME = "人像美容";
   /**
    * getTitleKey returns this; the text means "function name".
    */
   @NonNull
   public static final String FUNCTION_NAME_KEY = "功能名称";
   /**
    * Returned by getConfirmText.
    */
   @NonNull
   public static final String DISPLAY_NAME = "人像美容";
   /**
    * Returned by getConfirmKey; the text matches the class's simple name.
    */
   @NonNull
   public static final String CONFIG_KEY = "BeautyFaceFunctionConfirm";

   @Override
   @NonNull
   public String getTitleKey() {
      return FUNCTION_NAME_KEY;
   }

   @Override
   @NonNull
   public String getConfirmKey() {
      return CONFIG_KEY;
   }

   @Override
   @NonNull
   public String getConfirmText() {
      return DISPLAY_NAME;
   }

   /**
    * Each override written as Interface.super.method() runs that interface's default, and the
    * named interface decides which default is used if more than one interface supplies the method.
    */
   @Override
   public void record(@NonNull Bundle bundle) {
      EventRecorder.super.record(bundle);
   }

   @Override
   public boolean isRecordEnabled() {
      return EventRecorder.super.isRecordEnabled();
   }

   @Override
   public void recordEvent(@NonNull String name, @Nullable Function1<? super Bundle, Unit> block) {
      EventRecorder.super.recordEvent(name, block);
   }

   @Override
   @NonNull
   public String getCategory() {
      return EventParams.super.getCategory();
   }

   @Override
   @NonNull
   public String getEventName() {
      // The event name comes from PhotoEraserConfirmWatcher's default, not from EventRecorder's.
      return PhotoEraserConfirmWatcher.super.getEventName();
   }

   @Override
   @NonNull
   public String getSubModule() {
      // putParams stores this value under the sub-module key.
      return EraserFunctionStep.super.getSubModule();
   }

   @Override
   @NonNull
   public Bundle putCommonParams(@NonNull Bundle bundle) {
      return EventParams.super.putCommonParams(bundle);
   }

   @Override
   public void recordEventWithLabel(@NonNull String name, @NonNull String value, @Nullable Function1<? super Bundle, Unit> block) {
      EventRecorder.super.recordEventWithLabel(name, value, block);
   }

   @Override
   @NonNull
   public Bundle putUserParams(@NonNull Bundle bundle) {
      return EventParams.super.putUserParams(bundle);
   }

   @Override
   public void recordDefault(@Nullable Function1<? super Bundle, Unit> block) {
      EventRecorder.super.recordDefault(block);
   }

   @Override
   public void start() {
      EraserFunctionStep.super.start();
   }

   @Override
   public boolean isRecorded(@NonNull String key) {
      return EventRecorder.super.isRecorded(key);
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

   /**
    * The only override with its own body: it stores getSubModule() under the fixed key and then
    * passes the bundle to putConfirmParams, which forwards to PhotoEraserConfirmWatcher's default.
    */
   @Override
   public void putParams(@NonNull Bundle bundle) {
      // Key means "sub-module"
      bundle.putString("子模块", getSubModule());
      // putConfirmParams' returned bundle is ignored; only changes made to the passed bundle take effect.
      putConfirmParams(bundle);
   }

   @Override
   @NonNull
   public Bundle putDeviceParams(@NonNull Bundle bundle) {
      return EventParams.super.putDeviceParams(bundle);
   }

   @Override
   @NonNull
   public String getActionName() {
      return ACTION_NAME;
   }

   @Override
   public boolean isDebug() {
      return EventRecorder.super.isDebug();
   }

   @Override
   public void setSource(@NonNull String value) {
      EraserFunctionStep.super.setSource(value);
   }

   /**
    * putParams calls this after writing the sub-module, so the watcher's default sees a bundle
    * that already holds that entry.
    */
   @Override
   @NonNull
   public Bundle putConfirmParams(@NonNull Bundle bundle) {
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
   public void upload(@NonNull Bundle bundle) {
      EventRecorder.super.upload(bundle);
   }

   @Override
   @NonNull
   public Bundle putFunctionParams(@NonNull Bundle bundle) {
      return PhotoEraserConfirmWatcher.super.putFunctionParams(bundle);
   }

   static {
      // Runs once when the class is initialized, so INSTANCE is set before any code can read it.
      INSTANCE = new BeautyFaceFunctionConfirm();
   }
}
