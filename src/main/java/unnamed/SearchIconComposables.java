/*
 * Keeps one composable lambda for a search icon. searchIconLambda wraps searchIconContent once, at
 * class load, and getSearchIconLambda returns that same instance on every call. The body passes
 * the search drawable resource and a 24 dp size modifier to coil3.compose.f.a.
 */
package unnamed;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.Dp;

import com.ralbenex.newphotofix.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SearchIconComposables {
    @NonNull2
    public static final SearchIconComposables INSTANCE = new SearchIconComposables();
    @NonNull2
    public static Function2<Composer, Integer, Unit> searchIconLambda = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(1451465589, false, (Function2<Composer, Integer, Unit>) SearchIconComposables::searchIconContent);

    @NonNull2
    public final Function2<Composer, Integer, Unit> getSearchIconLambda() {
        return searchIconLambda;
    }

    public static final Unit searchIconContent(Composer composer, int i) {
        // shouldExecute reads the change flags in i; when the body may be skipped, skipToGroupEnd
        // keeps the previous output.
        if (composer.shouldExecute((i & 3) != 2, i & 1)) {
            // Trace start and end are paired: each is recorded only while tracing is in progress,
            // and they wrap the content call.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1451465589, i, -1, "com.ralbenex.newphotofix.ui.controller.background.ComposableSingletons$BackgroundKt.lambda$1451465589.<anonymous> (Background.kt:368)");
            }
            coil3.compose.f.a(R.drawable.imagefix_bg_search, null, SizeKt.size_3ABfNKs(Modifier.Companion, Dp.constructor_impl(24.0F)), null, null, null, null, 0.0f, null, 0, false, composer, 432, 0, 2040);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
