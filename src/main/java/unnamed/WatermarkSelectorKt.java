/*
 * Compose UI that shows an IndicatorOutlinedGroupButton for a watermark state only when removing
 * watermarks is enabled, plus a preview with 10 dp padding and the default config. Each composable
 * opens a restart group, skips its body when its changed bits show unchanged inputs and the
 * composer allows it, and registers a lambda so a recomposition calls it again through
 * updateSelector or updatePreview.
 */
package unnamed;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.tooling.preview.Preview;
import androidx.compose.ui.unit.Dp;

import kotlin.Unit;

public final class WatermarkSelectorKt {
   /**
    * Restart entry used by the preview's lambda; the force argument is not read.
    */
   public static Unit updatePreview(int changed, Composer composer, int force) {
      // changed | 1 sets the low bit that shouldExecute receives, so the restarted call does not
      // skip its body.
      WatermarkSelectorPreview(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
      return Unit.INSTANCE;
   }

   /**
    * Restart entry used by WatermarkSelector's lambda, with the same force-bit handling as
    * updatePreview.
    */
   public static Unit updateSelector(Modifier modifier, WatermarkParameterState state, int changed, Composer composer, int force) {
      WatermarkSelector(modifier, state, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
      return Unit.INSTANCE;
   }

   @Composable
   public static final void WatermarkSelector(@NonNull Modifier modifier, @NonNull WatermarkParameterState state, @Nullable Composer composer, int changed) {
      composer = composer.startRestartGroup(6540977);
      int dirty = changed;
      // Bits in mask 6 carry the modifier's state; when the caller left them at 0 the composer
      // compares it, giving 4 if changed and 2 if not.
      if ((changed & 6) == 0) {
         dirty = changed | (composer.changed(modifier) ? 4 : 2);
      }

      // Mask 48 does the same for state, compared by instance: 32 when a different object arrives,
      // 16 when it is the same.
      if ((changed & 48) == 0) {
         dirty |= composer.changedInstance(state) ? 32 : 16;
      }

      // dirty & 19 equals 18 only when both unchanged bits (2 and 16) are set and the force bit is
      // clear; only then may the body be skipped.
      if (composer.shouldExecute((dirty & 19) != 18, dirty & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(6540977, dirty, -1, "com.ralbenex.exporter.fragment.export.ui.WatermarkSelector (WatermarkSelector.kt:12)");
         }

         if (state.isRemoveWatermarkEnabled()) {
            // The two branches use different group keys, so the composer treats shown and empty
            // content as different when the flag flips.
            composer.startReplaceGroup(1588837304);
            // dirty & 126 passes on the bits in 2 through 64, the modifier and state bits, as the
            // child's changed flags.
            IndicatorOutlinedGroupButtonKt.IndicatorOutlinedGroupButton(modifier, state, composer, dirty & 126);
         } else {
            composer.startReplaceGroup(1588293905);
         }

         composer.endReplaceGroup();
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope updates = composer.endRestartGroup();
      // endRestartGroup can return null, and then no restart lambda is registered.
      if (updates != null) {
         updates.updateScope((updateComposer, force) -> updateSelector(modifier, state, changed, updateComposer, force));
      }

   }

   @Composable
   @Preview(
      showBackground = true
   )
   public static final void WatermarkSelectorPreview(@Nullable Composer composer, int changed) {
      composer = composer.startRestartGroup(1363507196);
      // With no parameters, any nonzero changed value makes the body run.
      if (composer.shouldExecute(changed != 0, changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1363507196, changed, -1, "com.ralbenex.exporter.fragment.export.ui.WatermarkSelectorPreview (WatermarkSelector.kt:20)");
         }

         // The preview pads by 10 dp and builds its state from the default watermark config.
         Modifier modifier = PaddingKt.padding_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(10.0F));
         WatermarkParameterState state = new WatermarkParameterState(WatermarkConfig.Companion.getDefault());
         // Passing 6 fills both modifier bits, so the child's (changed & 6) == 0 test fails and it
         // does not compare the modifier itself.
         WatermarkSelector(modifier, state, composer, 6);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }

      ScopeUpdateScope updates = composer.endRestartGroup();
      if (updates != null) {
         updates.updateScope((updateComposer, force) -> updatePreview(changed, updateComposer, force));
      }

   }
}
