/*
 * Renders the about screen as a Compose page: render wraps a white Surface whose content,
 * surfaceContent, applies the host's padding and calls AboutUsKt.showAboutUs with two callbacks.
 * The back callback pops this fragment through navigateBack, and the update callback, startUpdate,
 * hands the chosen update info to UpdateManager. Both render and surfaceContent follow the Compose
 * restart-group protocol and skip their body when the change flags show unchanged inputs. render
 * also registers Content$lambda$0 so the runtime can rerun it after invalidation.
 */
package unnamed;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.material3.SurfaceKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;

import com.ralbenex.account.moudle.UpdateAppModel;
import com.ralbenex.account.virtualfragment.AboutUsRoute;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

@StabilityInferred(parameters = 0)
public final class AboutUsFragment extends VirtualFragmentContent<AboutUsRoute> {
    public static final int $stable = 8;

    /**
     * Restart entry the runtime calls when render's scope is invalidated. It replays render with
     * the original arguments, and ORing 1 into the flags sets bit 0, which render passes to
     * shouldExecute as its second argument.
     */
    public static final Unit Content$lambda$0(AboutUsFragment aboutUsFragment, PaddingValues paddingValues, AboutUsRoute aboutUsRoute, int i, Composer composer, int i2) {
        aboutUsFragment.render(paddingValues, aboutUsRoute, composer, RecomposeScopeImplKt.updateChangedFlags(i | 1));
        return Unit.INSTANCE;
    }

    /**
     * Content of the Surface. The first argument to shouldExecute is true unless the low two flag
     * bits equal 2. When the composer declines, skipToGroupEnd keeps the previous output.
     */
    public static Unit surfaceContent(PaddingValues paddingValues, AboutUsFragment aboutUsFragment, Composer composer2, int i3) {
        if (composer2.shouldExecute((i3 & 3) != 2, i3 & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1171794696, i3, -1, "com.ralbenex.account.activity.AboutUsFragment.Content.<anonymous> (AboutUsFragment.kt:52)");
            }
            Modifier modifierPadding = PaddingKt.padding(Modifier.Companion_2, paddingValues);
            // The back lambda captures the fragment, so it is rebuilt when the instance changes or
            // the slot is still empty. Remembered values are read by position, so these two reads
            // must keep their order.
            boolean changedInstance = composer2.changedInstance(aboutUsFragment);
            Object onBack = composer2.rememberedValue();
            if (changedInstance || onBack == Composer.Companion_2.getEmpty()) {
                onBack = (Function0<Unit>) () -> navigateBack(aboutUsFragment);
                composer2.updateRememberedValue(onBack);
            }
            Function0 function0 = (Function0) onBack;
            // The update callback is a static method reference with no captured state, so it is
            // stored once, when the slot is empty, and reused afterwards.
            Object onUpdate = composer2.rememberedValue();
            if (onUpdate == Composer.Companion_2.getEmpty()) {
                onUpdate = (Function1<UpdateAppModel.DataBean, Unit>) AboutUsFragment::startUpdate;
                composer2.updateRememberedValue(onUpdate);
            }
            AboutUsKt.showAboutUs(modifierPadding, function0, (Function1) onUpdate, composer2, 384, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Back action: pops this fragment off its host's stack.
     */
    public static Unit navigateBack(AboutUsFragment aboutUsFragment) {
        aboutUsFragment.pop();
        return Unit.INSTANCE;
    }

    /**
     * A null info fails the check before the try block. After that, any exception, including a
     * null updateUrl rejected by checkNotNullExpressionValue, is printed and swallowed, so a
     * failed download start never reaches the UI callback.
     */
    public static Unit startUpdate(UpdateAppModel.DataBean dataBean) {
        Intrinsics.checkNotNullParameter(dataBean, "info");
        try {
            String updateUrl = dataBean.updateUrl;
            Intrinsics.checkNotNullExpressionValue(updateUrl, "info.updateUrl");
            UpdateManager.downloadUpdate(updateUrl, dataBean.lastVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Unit.INSTANCE;
    }

    @Override
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public void render(@NonNull final PaddingValues paddingValues, @NonNull final AboutUsRoute aboutUsRoute, @Nullable Composer composer, final int i) {
        Intrinsics.checkNotNullParameter(paddingValues, "paddingValues");
        Intrinsics.checkNotNullParameter(aboutUsRoute, "route");
        Composer composerStartRestartGroup = composer.startRestartGroup(-1496498851);
        // Bits 1 and 2 hold paddingValues' state. If the caller left them zero, the composer
        // compares: 4 means changed and 2 means the same.
        int i2 = (i & 6) == 0 ? (composerStartRestartGroup.changed(paddingValues) ? 4 : 2) | i : i;
        // Bits 7 and 8 track this instance in the same way: 256 means changed and 128 means the
        // same. aboutUsRoute gets no tracking bits.
        if ((i & 384) == 0) {
            i2 |= composerStartRestartGroup.changedInstance(this) ? 256 : 128;
        }
        // The mask 131 keeps bit 0, bits 0 and 1, and bit 7. The masked value equals 130 (128 plus
        // 2) only when paddingValues and this are both reported unchanged, which is the only case
        // where the first argument is false.
        if (composerStartRestartGroup.shouldExecute((i2 & 131) != 130, i2 & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1496498851, i2, -1, "com.ralbenex.account.activity.AboutUsFragment.Content (AboutUsFragment.kt:50)");
            }
            // The content lambda is remembered under key -1171794696, the same key that
            // surfaceContent traces.
            SurfaceKt.Surface_T9BRK9s(null, null, Color.Companion.getWhite_0d7_KjU(), 0L, 0.0f, 0.0f, null,
                    (Function2) ComposableLambdaKt.rememberComposableLambda(-1171794696, true,
                    (Function2<Composer, Integer, Unit>) (composer2, i3) -> surfaceContent(paddingValues, this, composer2, i3),
                    composerStartRestartGroup, 54), composerStartRestartGroup, 12583296, 123);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composerStartRestartGroup.skipToGroupEnd();
        }
        // The scope is non-null only when the group can be restarted. The lambda registered there
        // reruns render with the caller's original flags.
        ScopeUpdateScope scopeUpdateScopeEndRestartGroup = composerStartRestartGroup.endRestartGroup();
        if (scopeUpdateScopeEndRestartGroup != null) {
            scopeUpdateScopeEndRestartGroup.updateScope((composer2, i3) -> Content$lambda$0(this, paddingValues, aboutUsRoute, i, composer2, i3));
        }
    }
}
