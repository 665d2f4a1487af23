package unnamed;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Singleton reporter. Nearly every method forwards to the default of one named interface; which
 * interface is named decides the behaviour, so changing it changes what is recorded or reported.
 */
@StabilityInferred(
        parameters = 1
)
public final class BeautyFaceFunctionConfirm implements ActionRecorder, BundleWriter, EventReporter, BundleDecorator {
   public static final int $stable = 0;
   @NonNull
   public static final BeautyFaceFunctionConfirm INSTANCE;
   /**
    * ACTION_NAME and DISPLAY_NAME hold the same text but are returned by separate getters, so
    * changing one leaves the other as it is.
    */
   @NonNull
   public static final String ACTION_NAME = "人像美容";
   /**
    * getFunctionNameKey returns this; the text means "function name".
    */
   @NonNull
   public static final String FUNCTION_NAME_KEY = "功能名称";
   @NonNull
   public static final String DISPLAY_NAME = "人像美容";
   /**
    * Equals the simple class name by hand; renaming the class does not change it.
    */
   @NonNull
   public static final String CONFIG_KEY = "BeautyFaceFunctionConfirm";

   @Override
   @NonNull
   public String getFunctionNameKey() {
      return FUNCTION_NAME_KEY;
   }

   @Override
   @NonNull
   public String getConfigKey() {
      return CONFIG_KEY;
   }

   @Override
   @NonNull
   public String getDisplayName() {
      return DISPLAY_NAME;
   }

   @Override
   public void report(@NonNull Bundle bundle) {
      EventReporter.super.report(bundle);
   }

   @Override
   public boolean isEnabled() {
      return EventReporter.super.isEnabled();
   }

   @Override
   public void reportEvent(@NonNull String name, @Nullable Function1<? super Bundle, Unit> block) {
      EventReporter.super.reportEvent(name, block);
   }

   @Override
   @NonNull
   public String getCategory() {
      return BundleWriter.super.getCategory();
   }

   @Override
   @NonNull
   public String getSource() {
      return BundleDecorator.super.getSource();
   }

   @Override
   @NonNull
   public String getSubModule() {
      return ActionRecorder.super.getSubModule();
   }

   @Override
   @NonNull
   public Bundle appendBase(@NonNull Bundle bundle) {
      return BundleDecorator.super.appendBase(bundle);
   }

   @Override
   public void reportKeyValue(@NonNull String name, @NonNull String value, @Nullable Function1<? super Bundle, Unit> block) {
      EventReporter.super.reportKeyValue(name, value, block);
   }

   @Override
   @NonNull
   public Bundle appendExtra(@NonNull Bundle bundle) {
      return BundleDecorator.super.appendExtra(bundle);
   }

   @Override
   public void reportDefault(@Nullable Function1<? super Bundle, Unit> block) {
      EventReporter.super.reportDefault(block);
   }

   @Override
   public void start() {
      ActionRecorder.super.start();
   }

   @Override
   public boolean hasKey(@NonNull String key) {
      return EventReporter.super.hasKey(key);
   }

   @Override
   public void confirm() {
      ActionRecorder.super.confirm();
   }

   @Override
   public void cancel() {
      ActionRecorder.super.cancel();
   }

   @Override
   public void dismiss() {
      ActionRecorder.super.dismiss();
   }

   /**
    * The only override with its own body: it stores getSubModule() under the fixed key and then
    * passes the bundle to write, which forwards to BundleWriter's default.
    */
   @Override
   public void recordSubModule(@NonNull Bundle bundle) {
      // Key means "sub-module"
      bundle.putString("子模块", getSubModule());
      // write's returned bundle is ignored; only changes made to the passed bundle take effect.
      write(bundle);
   }

   @Override
   @NonNull
   public Bundle appendCommon(@NonNull Bundle bundle) {
      return BundleDecorator.super.appendCommon(bundle);
   }

   @Override
   @NonNull
   public String getActionName() {
      return ACTION_NAME;
   }

   @Override
   public boolean isReportable() {
      return EventReporter.super.isReportable();
   }

   @Override
   public void select(@NonNull String value) {
      ActionRecorder.super.select(value);
   }

   @Override
   @NonNull
   public Bundle write(@NonNull Bundle bundle) {
      return BundleWriter.super.write(bundle);
   }

   @Override
   public void reset() {
      ActionRecorder.super.reset();
   }

   @Override
   public void submit() {
      ActionRecorder.super.submit();
   }

   @Override
   public void reportBundle(@NonNull Bundle bundle) {
      EventReporter.super.reportBundle(bundle);
   }

   @Override
   @NonNull
   public Bundle writeAll(@NonNull Bundle bundle) {
      return BundleWriter.super.writeAll(bundle);
   }

   static {
      INSTANCE = new BeautyFaceFunctionConfirm();
   }
}
