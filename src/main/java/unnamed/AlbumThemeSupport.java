/*
 * Composes content under the album theme. Each time the body runs, it computes the activity's
 * window size class and logs it through a side effect. It then composes the content with click
 * indication replaced by NoIndication and layout direction forced to left-to-right. AlbumTheme
 * records in a restart group which inputs changed and may skip its body when neither did. It then
 * registers a callback that re-enters through restartAlbumTheme.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.compose.foundation.IndicationKt;
import androidx.compose.material3.windowsizeclass.AndroidWindowSizeClass_androidKt;
import androidx.compose.material3.windowsizeclass.WindowSizeClass;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableInferredTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.ProvidedValue;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.unit.LayoutDirection;

import com.ralbenex.commont.widget.compose.NoIndication;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

/**
 * 相册主题：禁用点击指示效果，固定从左到右布局，
 * 并在窗口尺寸类别变化时输出日志
 */
public final class AlbumThemeSupport {
  /**
   * Re-entry point for the recompose scope. It sets the lowest change bit, which AlbumTheme passes
   * to shouldExecute, and returns Unit so it can be the callback's result.
   */
  public static Unit restartAlbumTheme(
      ComponentActivity activity,
      Function2<? super Composer, ? super Integer, Unit> content,
      int $changed,
      Composer composer,
      int scopeFlags
  ) {
    AlbumTheme(activity, content, composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1));
    return Unit.INSTANCE;
  }

  public static Unit logWindowSizeClass(WindowSizeClass windowSizeClass) {
    LogUtils2.log("AlbumTheme", "windowSizeClass: " + windowSizeClass);
    return Unit.INSTANCE;
  }

  @Composable
  @ComposableInferredTarget(scheme = "[0[0]]")
  public static final void AlbumTheme(
      @NotNull final ComponentActivity activity,
      @NotNull final Function2<? super Composer, ? super Integer, Unit> content,
      @Nullable Composer composer,
      final int $changed
  ) {
    Composer thisComposer = composer.startRestartGroup(-1138364961);
    int $dirty;
    // Bits under mask 6 describe the activity. If the caller left them clear, the composer
    // compares the instance and records 4 when it changed or 2 when it is the same.
    if (($changed & 6) == 0) {
      $dirty = (thisComposer.changedInstance(activity) ? 4 : 2) | $changed;
    } else {
      $dirty = $changed;
    }
    if (($changed & 0x30) == 0) {
      $dirty |= thisComposer.changedInstance(content) ? 32 : 16;
    }
    // With both inputs unchanged and the lowest bit clear, $dirty & 0x13 is 2 | 16 = 18, so the
    // first argument is false and the body may be skipped.
    if (thisComposer.shouldExecute(($dirty & 0x13) != 18, $dirty & 1)) {
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-1138364961, $dirty, -1, "com.ralbenex.album.ui.theme.AlbumTheme (Theme.kt:18)");
      }
      final WindowSizeClass windowSizeClass = AndroidWindowSizeClass_androidKt.calculateWindowSizeClass(activity, thisComposer, $dirty & 0xe);
      boolean invalid = thisComposer.changed(windowSizeClass);
      Object it = thisComposer.rememberedValue();
      // The logging lambda is rebuilt only when the window size class differs from the remembered
      // composition's, or when nothing has been remembered yet.
      if (invalid || it == Composer.Companion.getEmpty()) {
        it = new Function0<Unit>() {
          @Override
          public Unit invoke() {
            return AlbumThemeSupport.logWindowSizeClass(windowSizeClass);
          }
        };
        thisComposer.updateRememberedValue(it);
      }
      // SideEffect runs after every composition that reaches it, so the class is logged on each
      // execution of this body, not only when it changes.
      EffectsKt.SideEffect((Function0<Unit>) it, thisComposer, 0);
      CompositionLocalKt.CompositionLocalProvider(
          new ProvidedValue[]{IndicationKt.getLocalIndication().provides(NoIndication.instance), CompositionLocalsKt.getLocalLayoutDirection().provides(LayoutDirection.Ltr)},
          content,
          thisComposer, $dirty & 0x70 | ProvidedValue.$stable);
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd();
      }
    } else {
      thisComposer.skipToGroupEnd();
    }
    ScopeUpdateScope scope = thisComposer.endRestartGroup();
    if (scope != null) {
      scope.updateScope(new Function2<Composer, Integer, Unit>() {
        @Override
        public Unit invoke(Composer composer, Integer num) {
          // The callback captures the original $changed, not $dirty, so every restart recomputes
          // the instance comparisons.
          return AlbumThemeSupport.restartAlbumTheme(activity, content, $changed, composer, num);
        }
      });
    }
  }
}
