/*
 * Holds two Compose content lambdas, built once as static singletons so recompositions reuse the
 * same instances. One draws a 100 dp spacer painted by a remembered white chasing-dots animation;
 * the other renders a placeholder entry in a lazy list. Each body follows the same shape: ask
 * Compose whether it may skip, open a trace section only while tracing is on, emit the content,
 * then close the trace.
 */
package unnamed;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.unit.Dp;

import com.ralbenex.newphotofix.ui.controller.adjust.LocalizedAdjustmentToolKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

public final class ComposableSingletons4 {
  @NonNull2
  public static final ComposableSingletons4 INSTANCE = new ComposableSingletons4();

  /**
   * The numeric key given to composableLambdaInstance is the same key the body passes to
   * traceEventStart.
   */
  @NonNull2
  public static Function2<Composer, Integer, Unit> loadingSpinner = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-1225283097,
      false, (Function2<Composer, Integer, Unit>) ComposableSingletons4::loadingSpinnerContent);

  @NonNull2
  public static Function4<LazyItemScope, Integer, Composer, Integer, Unit> placeholderItem = (Function4<LazyItemScope, Integer, Composer, Integer, Unit>) (Function4) ComposableLambdaKt.composableLambdaInstance(866446432,
      false, (Function4<LazyItemScope, Integer, Composer, Integer, Unit>) ComposableSingletons4::placeholderItemContent);

  @NonNull2
  public final Function2<Composer, Integer, Unit> getLoadingSpinner() {
    return loadingSpinner;
  }

  @NonNull2
  public final Function4<LazyItemScope, Integer, Composer, Integer, Unit> getPlaceholderItem() {
    return placeholderItem;
  }

  /**
   * If the changed flags show nothing new and skipping is allowed, the whole group is skipped and
   * nothing is emitted.
   */
  public static Unit loadingSpinnerContent(Composer composer, int i) {
    if (!composer.shouldExecute((i & 3) != 2, i & 1)) {
      composer.skipToGroupEnd();
    } else {
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-1225283097, i, -1, "com.ralbenex.newphotofix.ui.controller.adjust.ComposableSingletons$LocalizedAdjustmentToolKt.lambda$-1225283097.<anonymous> (LocalizedAdjustmentTool.kt:238)");
      }
      // The white chasing-dots spinner is created once and remembered across recompositions
      Object remembered = composer.rememberedValue();
      // Empty is the sentinel for a slot with nothing stored yet. Only on that pass is the spec
      // built, coloured and written back, so later passes reuse the same animation object.
      if (remembered == Composer.Companion.getEmpty()) {
        AnimatorSpec it = AnimatorSpecFactory.create(AnimatorType.CHASING_DOTS);
        // The white colour is converted to a packed ARGB int before it is handed to the spec.
        it.setColor(ColorKt.toArgb_8_81llA(Color.Companion.getWhite_0d7_KjU()));
        remembered = it;
        composer.updateRememberedValue(remembered);
      }
      AnimatorSpec progress = (AnimatorSpec) remembered;
      Modifier.Companion companion = Modifier.Companion;
      // The remembered spec becomes the spacer's background, and size gives 100 dp in both
      // dimensions. The trailing null and 2 follow the Kotlin default-argument convention, marking
      // the helper's second parameter as omitted.
      SpacerKt.Spacer(SizeKt.size_3ABfNKs(ColoredBackgroundKt.background$default(companion, progress, null, 2, null), Dp.constructor_impl(100.0F)), composer, 0);
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd();
      }
    }
    return Unit.INSTANCE;
  }

  /**
   * Uses the same skip check as the spinner but masks the flags with 129. The scope and index
   * arguments are not read by the body.
   */
  public static Unit placeholderItemContent(LazyItemScope scope, int index, Composer composer, int changed) {
    if (!composer.shouldExecute((changed & 129) != 128, changed & 1)) {
      composer.skipToGroupEnd();
    } else {
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(866446432, changed, -1, "com.ralbenex.newphotofix.ui.controller.adjust.ComposableSingletons$LocalizedAdjustmentToolKt.lambda$866446432.<anonymous> (LocalizedAdjustmentTool.kt:289)");
      }
      // The item's whole content is delegated to PlaceholderItemOverload, with no changed flags.
      LocalizedAdjustmentToolKt.PlaceholderItemOverload(composer, 0);
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd();
      }
    }
    return Unit.INSTANCE;
  }
}
