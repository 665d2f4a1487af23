/*
 * Renders a two-option segmented control in Compose when visible, using the global and skin labels
 * from resources. checked selects the second segment, and picking a segment reports whether it was
 * the second one. The labels and the selection callback are remembered across recompositions. The
 * restart scope calls SegmentedGroup again with the same arguments when the group must recompose.
 */
package unnamed;

import android.content.res.Resources;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import com.ralbenex.body.R;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.Nullable;

public final class SkinSegmentationSwitchKt {
   public static Unit recomposeSegmentedGroup(Modifier modifier, boolean visible, boolean checked, Function1 onCheckedChange, int $changed, Composer $composer, int $force) {
      // Setting bit 0 of $changed asks the restarted call to run even if no argument changed.
      SegmentedGroup(modifier, visible, checked, onCheckedChange, $composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1));
      return Unit.INSTANCE;
   }

   // The second segment (index 1) means "checked".
   public static Unit onSegmentSelected(Function1 onCheckedChange, int index, boolean selected) {
      onCheckedChange.invoke(index == 1);
      return Unit.INSTANCE;
   }

   @Composable
   @ComposableTarget(
      applier = "androidx.compose.ui.UiComposable"
   )
   public static final void SegmentedGroup(@NonNull2 Modifier modifier, boolean visible, boolean checked, @NonNull2 Function1<? super Boolean, Unit> onCheckedChange, @Nullable Composer $composer, int $changed) {
      Composer restartGroup = $composer.startRestartGroup(1103103812);
      int $dirty;
      // Each parameter owns a bit pair in $changed: 4 or 2 for modifier, 32 or 16 for visible, 256
      // or 128 for checked, and 2048 or 1024 for the callback. A zero pair means the state is
      // unknown, so the composer compares the argument itself.
      if (($changed & 6) == 0) {
         $dirty = (restartGroup.changed(modifier) ? 4 : 2) | $changed;
      } else {
         $dirty = $changed;
      }

      if (($changed & 48) == 0) {
         $dirty |= restartGroup.changed(visible) ? 32 : 16;
      }

      if (($changed & 384) == 0) {
         $dirty |= restartGroup.changed(checked) ? 256 : 128;
      }

      if (($changed & 3072) == 0) {
         $dirty |= restartGroup.changedInstance(onCheckedChange) ? 2048 : 1024;
      }

      // The mask 1171 keeps the low bit of each pair plus bit 0. The body is skipped only when all
      // four arguments are known to be unchanged (1170) and the call is not forced.
      if (restartGroup.shouldExecute(($dirty & 1171) != 1170, $dirty & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1103103812, $dirty, -1, "com.ralbenex.bodybeautify.controller.facialremodeling.components.SkinSegmentationSwitch (SkinSegmentationSwitch.kt:16)");
         }

         if (visible) {
            // Each branch opens a replace group with its own key so the two layouts keep separate
            // slots. endReplaceGroup below closes whichever group was opened.
            restartGroup.startReplaceGroup(1771076836);
            List<String> labels = rememberTextList(restartGroup, 0);
            // The stored lambda is rebuilt only when onCheckedChange is known to have changed
            // (2048 in its pair) or nothing has been stored yet.
            boolean callbackChanged = ($dirty & 7168) == 2048;
            Object onSelect = restartGroup.rememberedValue();
            if (callbackChanged || onSelect == Composer.Companion_2.getEmpty()) {
               onSelect = (Function2<Integer, Boolean, Unit>) (index, selected) -> onSegmentSelected(onCheckedChange, index, selected);
               restartGroup.updateRememberedValue(onSelect);
            }

            // $dirty & 14 passes on only the modifier's change bits.
            SharedComposeUiKt.SimpleIndicatorView(modifier, labels, checked ? 1 : 0, (Function2) onSelect, restartGroup, $dirty & 14, 0);
         } else {
            restartGroup.startReplaceGroup(1770531422);
         }

         restartGroup.endReplaceGroup();
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         restartGroup.skipToGroupEnd();
      }

      ScopeUpdateScope scope = restartGroup.endRestartGroup();
      if (scope != null) {
         scope.updateScope((composer, force) -> recomposeSegmentedGroup(modifier, visible, checked, onCheckedChange, $changed, composer, force));
      }

   }

   @Composable
   public static final List<String> rememberTextList(Composer $composer, int $changed) {
      if (ComposerKt.isTraceInProgress()) {
         ComposerKt.traceEventStart(1402467391, $changed, -1, "com.ralbenex.bodybeautify.controller.facialremodeling.components.rememberTextList (SkinSegmentationSwitch.kt:31)");
      }

      Resources resources = (Resources)$composer.consume(AndroidCompositionLocals_androidKt.getLocalResources());
      Object remembered = $composer.rememberedValue();
      // The label list is read from resources once and then remembered. Later recompositions reuse
      // it even if the Resources value changes.
      if (remembered == Composer.Companion_2.getEmpty()) {
         String globalLabel = resources.getString(R.string.label_global);
         String skinLabel = resources.getString(R.string.label_skin);
         remembered = CollectionsKt.listOf(globalLabel, skinLabel);
         $composer.updateRememberedValue(remembered);
      }

      List labels = (List)remembered;
      if (ComposerKt.isTraceInProgress()) {
         ComposerKt.traceEventEnd();
      }

      return labels;
   }
}
