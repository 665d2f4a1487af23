/*
 * Adapts a VirtualFragmentRenderer to the VirtualFragmentContent base by forwarding render to it
 * inside a Compose restart group. render works out which of padding, route and the receiver
 * changed, using the caller's flags or asking the composer. It skips the delegate when all are
 * unchanged and the composer allows skipping. It registers itself to re-run with the same
 * arguments when its scope is invalidated.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.account.virtualfragment.VirtualFragmentRoute;

import kotlin.Unit;

@StabilityInferred(parameters = 0)
public final class VirtualFragmentContent2<T extends VirtualFragmentRoute> extends VirtualFragmentContent<T> {
    public VirtualFragmentContent2(@NonNull VirtualFragmentRenderer<T> content) {
        this.content = content;
    }

    /**
     * The renderer every render call hands off to, fixed at construction.
     */
    public final VirtualFragmentRenderer<T> content;

    @Override
    @Composable
    public void render(@NonNull PaddingValues padding, @NonNull T route, Composer $composer, int $changed) {
        // The restart group lets Compose re-run just this call; endRestartGroup below closes it.
        $composer = $composer.startRestartGroup(1301658085);
        int $dirty = $changed;
        // Bits 1-2 of $changed carry what the caller knows about padding; when both are 0 the
        // composer is asked, setting 0b0100 for changed or 0b0010 for same.
        var invalid = ($changed & 0b0110) == 0;
        if (invalid) {
            $dirty |= $composer.changed(padding) ? 0b0100 : 0b0010;
        }
        // Bits 4-5 are route's; bit 6 chooses the test: clear means changed (equality), set means
        // changedInstance (identity).
        invalid = ($changed & 0b00110000) == 0;
        if (invalid) {
            $dirty |= (($changed & 0b01000000) == 0 ?
                    // left argument
                    $composer.changed(route) :
                    // right argument
                    $composer.changedInstance(route)) ?
                    0b00100000 :
                    0b00010000;
        }
        // Bits 7-8 are the receiver's, which is always compared by instance.
        invalid = ($changed & 0b000110000000) == 0;
        if (invalid) {
            $dirty |= $composer.changedInstance(this) ?
                    0b000100000000 :
                    0b000010000000;
        }
        // The mask checks bit 0 and the "same" bit of each slot; the first argument is false only
        // when bit 0 is clear and padding, route and receiver all report same. Example: $dirty
        // 0b10010010 allows a skip.
        if ($composer.shouldExecute(($dirty & 0b1001_0011) != 0b1001_0010, $dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1301658085, $dirty, -1, "com.ralbenex.account.virtualfragment.SimpleVirtualFragment.Content (VirtualFragment.kt:202)");
            }

            // Only bits 1-6, the padding and route slots, are passed on; the receiver bits and bit
            // 0 are dropped.
            content.render(padding, route, $composer, $dirty & 0b01111110);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }

        // endRestartGroup returns null when no restart is needed; otherwise the lambda re-runs
        // render with the first call's $changed.
        ScopeUpdateScope scope = $composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope((composer, $changed2) ->
                    invokeContent(VirtualFragmentContent2.this, padding, route, $changed, composer, $changed2));
        }
    }

    private static Unit invokeContent(VirtualFragmentContent2 r, PaddingValues padding, VirtualFragmentRoute route, int $changed, Composer composer, int $changed1) {
        // Setting bit 0 makes the first test in shouldExecute above true, so the re-run does not
        // skip on the flags from the first call.
        r.render(padding, route, composer, RecomposeScopeImplKt.updateChangedFlags($changed | 0b00000001));
        return Unit.INSTANCE;
    }
}
