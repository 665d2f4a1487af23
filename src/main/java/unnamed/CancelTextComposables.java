/*
 * Provides one composable lambda, shared as a static field, that renders the localized cancel
 * string as a Text inside a RowScope. The lambda takes the usual composer and changed-flags
 * arguments. It either draws the text or tells the composer to keep the previous output.
 */
package unnamed;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.res.StringResources_androidKt;

import com.ralbenex.commont.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class CancelTextComposables {
  public static final CancelTextComposables INSTANCE = new CancelTextComposables();

  /**
   * The static method is wrapped once with a fixed key. The same lambda instance is then reused on
   * every read through getCancelTextLambda.
   */
  public static Function3<RowScope, Composer, Integer, Unit> cancelTextLambda =
      (Function3<RowScope, Composer, Integer, Unit>) (Function3) ComposableLambdaKt.composableLambdaInstance(-521412843, false,
          (Function3<RowScope, Composer, Integer, Unit>) CancelTextComposables::cancelTextLambda$lambda$0);

  public final Function3<RowScope, Composer, Integer, Unit> getCancelTextLambda() {
    return cancelTextLambda;
  }

  public static Unit cancelTextLambda$lambda$0(RowScope $this$TextButton, Composer composer,
      int changed) {
    // Worked case: with changed equal to 16, (16 & 17) is 16, so the first argument is false and
    // bit 0 is clear. The composer may then skip to the group end instead of redrawing.
    if (composer.shouldExecute((changed & 17) != 16, changed & 1)) {
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-521412843, changed, -1,
            "com.telsatec.search.widget.ComposableSingletons$SearchInputKt.lambda$-521412843.<anonymous> (SearchInput.kt:175)");
      }
      String cancelText = StringResources_androidKt.stringResource(R.string.dialog_cancel, composer, 0);
      // Only the text is supplied. The trailing mask marks the remaining arguments as taking their
      // defaults, so the nulls and zeros here are not real values.
      TextKt.Text_Nvy7gAk(cancelText, null, 0L, null,
              0L, null, null, null, 0L, null, null, 0L,
              0, false, 0, 0, null, null, composer, 0, 0, 262142);
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd();
      }
    } else {
      composer.skipToGroupEnd();
    }
    return Unit.INSTANCE;
  }
}
