/*
 * Builds and remembers a BackgroundState for a Compose caller, filling in defaults for the
 * arguments whose bits are set in n. It reads the Android context and the inspection-mode flag
 * from composition locals and remembers one coroutine scope for background search work. It then
 * picks a BackgroundSearchDataFactory and wraps it with the context, i and fromMain. Remembered
 * values are read in a fixed order, so adding, removing or reordering a remember step shifts every
 * slot after it.
 */
package unnamed;

import android.content.Context;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.platform.InspectionModeKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.Nullable;

public final class BackgroundStateKt {
    @Composable
    @NonNull2
    public static final BackgroundState rememberBackgroundState(int i, boolean fromMain, @Nullable Function1<? super Context, BackgroundSearchDataFactory> searchDataFactory, @Nullable Composer $composer, int changed, int n) {
        // Each set bit in n means that argument was omitted: bit 1 sets i to 2, bit 2 sets
        // fromMain to true, and bit 4 supplies the null-returning factory. With n = 7 all three
        // defaults apply.
        if ((n & 1) != 0) {
            i = 2;
        }
        if ((n & 2) != 0) {
            fromMain = true;
        }
        if ((n & 4) != 0) {
            // The default factory is remembered so the same instance is reused, and this slot is
            // only read when bit 4 is set.
            Object object = $composer.rememberedValue();
            if (object == Composer.Companion.getEmpty()) {
                object = NullBackgroundFactory.instance;
                $composer.updateRememberedValue(object);
            }
            searchDataFactory = (Function1<Context, BackgroundSearchDataFactory>)object;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1861754200, changed, -1, "com.ralbenex.newphotofix.ui.controller.background.rememberBackgroundState (BackgroundState.kt:40)");
        }
        Context context = $composer.consume(AndroidCompositionLocals_androidKt.getLocalContext());
        Object object = $composer.rememberedValue();
        Composer.Companion companion = Composer.Companion;
        if (object == companion.getEmpty()) {
            Object object2 = EffectsKt.createCompositionCoroutineScope(EmptyCoroutineContext.INSTANCE, $composer);
            $composer.updateRememberedValue(object2);
            object = object2;
        }
        CoroutineScope searchScope = (CoroutineScope)object;
        boolean isInspectionMode = ((Boolean)$composer.consume(InspectionModeKt.getLocalInspectionMode())).booleanValue();
        Object object3 = $composer.rememberedValue();
        if (object3 == companion.getEmpty()) {
            // Inspection mode always builds a factory with the default strategy and never calls
            // the supplied function. Otherwise a null result, which the default factory always
            // gives, falls through to a factory built with its third argument defaulted.
            BackgroundSearchDataFactory targetFactory = isInspectionMode ? new BackgroundSearchDataFactory(context, searchScope, SearchStrategies.instance.newDefaultStrategy()) : (BackgroundSearchDataFactory)searchDataFactory.invoke(context);
            BackgroundSearchDataFactory factory = targetFactory != null ? targetFactory : new BackgroundSearchDataFactory(context, searchScope, null, 4, null);
            // This is only created while the slot is empty, so later calls with another i,
            // fromMain or factory keep the first BackgroundState.
            object3 = new BackgroundState(context, i, fromMain, factory);
            $composer.updateRememberedValue(object3);
        }
        BackgroundState backgroundState = (BackgroundState)object3;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return backgroundState;
    }
}
