/*
 * Holds two Compose content lambdas for an install progress dialog, built once in the static
 * initializer and returned by the getters. One draws a 20 dp close icon and the other a centred 15
 * sp line of text from a string resource. Each body first asks the Composer whether it must run,
 * based on the change bits it receives. When it runs, it wraps its work in trace events only while
 * tracing is on; otherwise it skips to the end of its group so the earlier output stays. The key
 * given to composableLambdaInstance matches the key in each body's trace call.
 */
package unnamed;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.CloseKt;
import androidx.compose.material3.IconKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.text.style.TextAlign;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.TextUnitKt;

import com.telsatec.facemosaic.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class InstallProgressDialogSingletons {
    @NonNull
    public static final InstallProgressDialogSingletons INSTANCE;
    @NonNull
    public static Function2<Composer, Integer, Unit> closeIconLambda;
    @NonNull
    public static Function3<RowScope, Composer, Integer, Unit> downloadTextLambda;

    public InstallProgressDialogSingletons() {
    }

    public static Unit downloadTextContent(RowScope scope, Composer composer, int changed) {
        scope.getClass();
        // Only bits 0 and 4 of changed matter here. changed = 16 gives 16, reports no change and
        // lets the Composer skip, while 17 or 0 reports a change so the text is emitted.
        if (composer.shouldExecute((changed & 17) != 16, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-299704863, changed, -1, "com.telsatec.facemosaic.page.install.ComposableSingletons$InstallProgressDialogKt.lambda$-299704863.<anonymous> (InstallProgressDialog.kt:183)");
            }

            // Passes the resolved string, 15 sp and centre alignment. The nulls and zeros take the
            // Text defaults chosen by the trailing mask, and 24576 carries the change bits for the
            // supplied arguments.
            TextKt.Text_Nvy7gAk(StringResources_androidKt.stringResource(R.string.fm_backend_download, composer, 0), null, 0L, null, TextUnitKt.getSp(15), null, null, null, 0L, null, TextAlign.box_impl(TextAlign.Companion.getCenter_e0LSkKk()), 0L, 0, false, 0, 0, null, null, composer, 24576, 0, 261102);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Skipping keeps the text emitted by the last run in place instead of rebuilding it.
            composer.skipToGroupEnd();
        }

        return Unit.INSTANCE;
    }

    public static Unit closeIconContent(Composer composer, int changed) {
        // Here only bits 0 and 1 decide. changed = 2 reports no change and allows a skip, while 1,
        // 3 or 0 makes the icon run.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(340927893, changed, -1, "com.telsatec.facemosaic.page.install.ComposableSingletons$InstallProgressDialogKt.lambda$340927893.<anonymous> (InstallProgressDialog.kt:103)");
            }

            // The icon gets a null content description and a fixed 20 dp square size; 432 and 8
            // are the change and default bits for this call.
            IconKt.Icon_ww6aTOc_3(CloseKt.getClose(Icons.INSTANCE.getDefault()), null, SizeKt.size_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(20.0F)), 0L, composer, 432, 8);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }

        return Unit.INSTANCE;
    }

    @NonNull
    public final Function3<RowScope, Composer, Integer, Unit> getDownloadTextLambda() {
        return downloadTextLambda;
    }

    @NonNull
    public final Function2<Composer, Integer, Unit> getCloseIconLambda() {
        return closeIconLambda;
    }

    static {
        INSTANCE = new InstallProgressDialogSingletons();
        // INSTANCE is set first. Each lambda wraps a static method reference under the same key
        // used in its trace call, so both lambdas exist before any getter can return them.
        closeIconLambda = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(340927893, false, (Function2<Composer, Integer, Unit>) InstallProgressDialogSingletons::closeIconContent);
        downloadTextLambda = (Function3<RowScope, Composer, Integer, Unit>) (Function3) ComposableLambdaKt.composableLambdaInstance(-299704863, false, (Function3<RowScope, Composer, Integer, Unit>) InstallProgressDialogSingletons::downloadTextContent);
    }
}
