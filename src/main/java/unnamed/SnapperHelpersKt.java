/*
 * Creates snap registrations for a ProxyView whose offsets are computed from two views picked out
 * of the container. createSnapper wraps an AutoVirtualPaddingStrategy in a SnapperRegistration.
 * Whenever the strategy evaluates its lambda, resolveSnapOffset runs both selectors on the
 * container and passes the chosen views to the offset function.
 */
package unnamed;

import android.view.View;

import com.ralbenex.commont.render.view.ProxyView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

public final class SnapperHelpersKt {
    public static SnapOffsetValue resolveSnapOffset(Function1<? super ProxyView, ? extends View> function1, Function1<? super ProxyView, ? extends View> function12, Function4<? super AutoVirtualPaddingStrategy, ? super ProxyView, ? super View, ? super View, SnapOffsetValue> function4, AutoVirtualPaddingStrategy autoVirtualPaddingStrategy, ProxyView proxyView) {
        return function4.invoke(autoVirtualPaddingStrategy, proxyView, function1.invoke(proxyView), function12.invoke(proxyView));
    }

    /** Default offsets: the first view's bottom and the space below the last view's top. */
    public static SnapOffsetValue calculateSnapOffset(AutoVirtualPaddingStrategy autoVirtualPaddingStrategy, ProxyView proxyView, View view, View view2) {
        // Packs the first view's bottom edge with the container height minus the second view's
        // top. For example, height 1000, bottom 120 and top 880 give the pair (120, 120).
        return SnapOffsetValue.box(IntPairKt.packIntPair(view.getBottom(), proxyView.getHeight() - view2.getTop()));
    }

    @NonNull
    public static final SnapperRegistration createSnapper(@NonNull ProxyView proxyView, @NonNull Function1<? super ProxyView, ? extends View> function1, @NonNull Function1<? super ProxyView, ? extends View> function12, boolean z, long j, @NonNull Function4<? super AutoVirtualPaddingStrategy, ? super ProxyView, ? super View, ? super View, SnapOffsetValue> function4) {
        return new SnapperRegistration(0, new AutoVirtualPaddingStrategy(proxyView, z, j, (strategy, container) -> {
            return resolveSnapOffset(function1, function12, function4, strategy, container);
        }));
    }

    /**
     * Default bits: 8 sets the flag to true, 16 sets the long to 100 and 32 uses
     * calculateSnapOffset. The proxy view and both selectors have no defaults.
     */
    public static SnapperRegistration createSnapper$default(ProxyView proxyView, Function1 function1, Function1 function12, boolean z, long j, Function4 function4, int i, Object obj) {
        if ((i & 8) != 0) {
            z = true;
        }
        if ((i & 16) != 0) {
            j = 100;
        }
        if ((i & 32) != 0) {
            function4 = (Function4<AutoVirtualPaddingStrategy, ProxyView, View, View, SnapOffsetValue>) SnapperHelpersKt::calculateSnapOffset;
        }
        return createSnapper(proxyView, function1, function12, z, j, function4);
    }
}
