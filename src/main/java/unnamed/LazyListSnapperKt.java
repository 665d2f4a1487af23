/*
 * Builds remembered snapping helpers for a Compose LazyListState in compiled composable form. Each
 * method takes the caller's Composer, a changed-flags int and a defaults bitmask, fills in any
 * omitted parameters and wraps its work in a replaceable group. rememberLazyListSnapperLayoutInfo
 * creates and caches the LazyListSnapLayout. The fling builders obtain that layout and pass it,
 * with decay and spring specs, to SnapperFlingBehaviors. The deprecated variants accept an extra
 * end padding and route to the same builders. Each startReplaceableGroup must be closed by its
 * endReplaceableGroup before returning.
 */
package unnamed;

import androidx.compose.animation.SplineBasedFloatDecayAnimationSpec_androidKt;
import androidx.compose.animation.core.AnimationSpec;
import androidx.compose.animation.core.DecayAnimationSpec;
import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.unit.Dp;

import dev.chrisbanes.snapper.SnapperFlingBehavior;

import kotlin.ReplaceWith;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class LazyListSnapperKt {
    @Composable
    @ExperimentalSnapper
    @NonNull
    public static final LazyListSnapLayout rememberLazyListSnapperLayoutInfo(@NonNull LazyListState lazyListState, @Nullable Function2<? super LayoutItem, ? super LayoutSize, Integer> snapOffsetForItem, @Nullable Composer $composer, int i, int i2) {
        // The key is a fixed constant for this call site. Compose matches remembered slots by it,
        // so it must not change between recompositions.
        $composer.startReplaceableGroup(-1015087902);
        // Bit value 2 of i2 means snapOffsetForItem was omitted, so the center alignment is used.
        // lazyListState has no default bit.
        if ((i2 & 2) != 0) {
            snapOffsetForItem = Alignments.INSTANCE.getCenter();
        }
        $composer.startReplaceableGroup(511388516);
        // The non-short-circuit | makes both changed() calls run every time, so each key is
        // recorded in the slot table even when the first key already differs.
        boolean invalid$iv = $composer.changed((Object) lazyListState) | $composer.changed(snapOffsetForItem);
        Object it$iv = $composer.rememberedValue();
        // A new layout is made when either key changed or nothing is remembered yet. Passing a
        // fresh lambda on each recomposition therefore rebuilds the layout every time.
        if (invalid$iv || it$iv == Composer.Companion.getEmpty()) {
            Object value$iv = new LazyListSnapLayout(lazyListState, snapOffsetForItem);
            $composer.updateRememberedValue(value$iv);
            it$iv = value$iv;
        }
        $composer.endReplaceableGroup();
        LazyListSnapLayout lazyListSnapLayout = (LazyListSnapLayout) it$iv;
        $composer.endReplaceableGroup();
        return lazyListSnapLayout;
    }

    @kotlin.Deprecated(message = "endContentPadding is no longer necessary to be passed in", replaceWith = @ReplaceWith(expression = "rememberLazyListSnapperLayoutInfo(lazyListState, snapOffsetForItem)", imports = {}))
    @Composable
    @ExperimentalSnapper
    @NonNull
    public static final LazyListSnapLayout rememberLazyListSnapperLayoutInfoWithPadding(@NonNull LazyListState lazyListState, @Nullable Function2<? super LayoutItem, ? super LayoutSize, Integer> snapOffsetForItem, float endContentPadding, @Nullable Composer $composer, int i, int i2) {
        $composer.startReplaceableGroup(-251650220);
        if ((i2 & 2) != 0) {
            snapOffsetForItem = Alignments.INSTANCE.getCenter();
        }
        if ((i2 & 4) != 0) {
            endContentPadding = Dp.constructor_impl(0.0F);
        }
        // i & 126 keeps flag bits 1–6, those of the first two parameters, and mask 0 tells the
        // callee that both are already resolved.
        LazyListSnapLayout lazyListSnapperLayoutInfo = rememberLazyListSnapperLayoutInfo(lazyListState, snapOffsetForItem, $composer, (i & 126) | 0, 0);
        $composer.endReplaceableGroup();
        return lazyListSnapperLayoutInfo;
    }

    @Composable
    @ExperimentalSnapper
    @NonNull
    public static final SnapperFlingBehavior rememberSnapperFlingBehavior(@NonNull LazyListState lazyListState, @Nullable Function2<? super LayoutItem, ? super LayoutSize, Integer> snapOffsetForItem, @Nullable DecayAnimationSpec<Float> decayAnimationSpec, @Nullable AnimationSpec<Float> animationSpec, @Nullable Function3<? super LayoutItem, ? super Integer, ? super Integer, Integer> function3, @Nullable Composer $composer, int i, int i2) {
        DecayAnimationSpec<Float> decayAnimationSpec2;
        $composer.startReplaceableGroup(340674139);
        // Default bits follow parameter order: 2 for the offset, 4 for decay, 8 for the spring
        // spec and 16 for the fling bound. For example, i2 = 6 defaults the offset and decay but
        // keeps the caller's spring spec and bound.
        Function2 snapOffsetForItem2 = (i2 & 2) != 0 ? Alignments.INSTANCE.getCenter() : snapOffsetForItem;
        if ((i2 & 4) != 0) {
            // The default decay comes from a composable call, made only when the caller omitted
            // decayAnimationSpec.
            decayAnimationSpec2 = SplineBasedFloatDecayAnimationSpec_androidKt.rememberSplineBasedDecay($composer, 0);
        } else {
            decayAnimationSpec2 = decayAnimationSpec;
        }
        AnimationSpec spring$default = (i2 & 8) != 0 ? ScrollDefaults.INSTANCE.getDefaultSpec() : animationSpec;
        Function3 flingBoundFn = (i2 & 16) != 0 ? ScrollDefaults.INSTANCE.getFlingBoundFn() : function3;
        LazyListSnapLayout rememberLazyListSnapperLayoutInfo = rememberLazyListSnapperLayoutInfo(lazyListState, snapOffsetForItem2, $composer, (i & 126) | 0, 0);
        // (i >> 3) & 7168 moves flag bits 13–15 down to bits 10–12 and clears the rest. 576 is
        // then ORed in as fixed bits before the word goes to the callee.
        int i3 = ((i >> 3) & 7168) | 576;
        LazyListSnapLayout lazyListSnapLayout = rememberLazyListSnapperLayoutInfo;
        SnapperFlingBehavior rememberSnapperFlingBehaviorWithSnapIndex = SnapperFlingBehaviors.rememberSnapperFlingBehaviorWithSnapIndex(lazyListSnapLayout, decayAnimationSpec2, spring$default, flingBoundFn, $composer, i3, 0);
        $composer.endReplaceableGroup();
        return rememberSnapperFlingBehaviorWithSnapIndex;
    }

    @kotlin.Deprecated(message = "The maximumFlingDistance parameter has been replaced with snapIndex")
    @Composable
    @NonNull
    @ExperimentalSnapper
    public static final SnapperFlingBehavior rememberSnapperFlingBehaviorWithDistance(@NonNull LazyListState lazyListState, @Nullable Function2<? super LayoutItem, ? super LayoutSize, Integer> snapOffsetForItem, float endContentPadding, @Nullable DecayAnimationSpec<Float> decayAnimationSpec, @Nullable AnimationSpec<Float> animationSpec, @NonNull Function1<? super LayoutItem, Float> function1, @Nullable Composer $composer, int i, int i2) {
        DecayAnimationSpec<Float> decayAnimationSpec2;
        $composer.startReplaceableGroup(-1048196961);
        // This builder takes a required function1 instead of a fling-bound function, so only bits
        // 2, 4, 8 and 16 of i2 are read.
        Function2 snapOffsetForItem2 = (i2 & 2) != 0 ? Alignments.INSTANCE.getCenter() : snapOffsetForItem;
        float endContentPadding2 = (i2 & 4) != 0 ? Dp.constructor_impl(0.0F) : endContentPadding;
        if ((i2 & 8) != 0) {
            decayAnimationSpec2 = SplineBasedFloatDecayAnimationSpec_androidKt.rememberSplineBasedDecay($composer, 0);
        } else {
            decayAnimationSpec2 = decayAnimationSpec;
        }
        AnimationSpec spring$default = (i2 & 16) != 0 ? ScrollDefaults.INSTANCE.getDefaultSpec() : animationSpec;
        // Routes through the deprecated layout variant. i & 1022 keeps flag bits 1–9, those of the
        // first three parameters.
        LazyListSnapLayout rememberLazyListSnapperLayoutInfoWithPadding = rememberLazyListSnapperLayoutInfoWithPadding(lazyListState, snapOffsetForItem2, endContentPadding2, $composer, (i & 1022) | 0, 0);
        // Same pattern as above, but the shift of 6 brings bits 16–18 down to bits 10–12.
        int i3 = ((i >> 6) & 7168) | 576;
        LazyListSnapLayout lazyListSnapLayout = rememberLazyListSnapperLayoutInfoWithPadding;
        SnapperFlingBehavior rememberSnapperFlingBehaviorWithMaxFlingDistance = SnapperFlingBehaviors.rememberSnapperFlingBehaviorWithMaxFlingDistance(lazyListSnapLayout, decayAnimationSpec2, spring$default, function1, $composer, i3, 0);
        $composer.endReplaceableGroup();
        return rememberSnapperFlingBehaviorWithMaxFlingDistance;
    }

    @kotlin.Deprecated(message = "endContentPadding is no longer necessary to be passed in", replaceWith = @ReplaceWith(expression = "rememberSnapperFlingBehavior(lazyListState, snapOffsetForItem, decayAnimationSpec, springAnimationSpec, snapIndex)", imports = {}))
    @Composable
    @ExperimentalSnapper
    @NonNull
    public static final SnapperFlingBehavior rememberSnapperFlingBehaviorWithPadding(@NonNull LazyListState lazyListState, @Nullable Function2<? super LayoutItem, ? super LayoutSize, Integer> snapOffsetForItem, float endContentPadding, @Nullable DecayAnimationSpec<Float> decayAnimationSpec, @Nullable AnimationSpec<Float> animationSpec, @Nullable Function3<? super LayoutItem, ? super Integer, ? super Integer, Integer> function3, @Nullable Composer $composer, int i, int i2) {
        DecayAnimationSpec<Float> decayAnimationSpec2;
        $composer.startReplaceableGroup(-1780164387);
        Function2 snapOffsetForItem2 = (i2 & 2) != 0 ? Alignments.INSTANCE.getCenter() : snapOffsetForItem;
        float endContentPadding2 = (i2 & 4) != 0 ? Dp.constructor_impl(0.0F) : endContentPadding;
        if ((i2 & 8) != 0) {
            decayAnimationSpec2 = SplineBasedFloatDecayAnimationSpec_androidKt.rememberSplineBasedDecay($composer, 0);
        } else {
            decayAnimationSpec2 = decayAnimationSpec;
        }
        AnimationSpec spring$default = (i2 & 16) != 0 ? ScrollDefaults.INSTANCE.getDefaultSpec() : animationSpec;
        // The bound function's default bit is 32 here, not 16, because the padding parameter
        // pushes it one place later.
        Function3 flingBoundFn = (i2 & 32) != 0 ? ScrollDefaults.INSTANCE.getFlingBoundFn() : function3;
        // Builds the layout with the same call and the same bits 1–6 mask as
        // rememberSnapperFlingBehavior.
        LazyListSnapLayout rememberLazyListSnapperLayoutInfo = rememberLazyListSnapperLayoutInfo(lazyListState, snapOffsetForItem2, $composer, (i & 126) | 0, 0);
        int i3 = ((i >> 6) & 7168) | 576;
        LazyListSnapLayout lazyListSnapLayout = rememberLazyListSnapperLayoutInfo;
        SnapperFlingBehavior rememberSnapperFlingBehaviorWithSnapIndex = SnapperFlingBehaviors.rememberSnapperFlingBehaviorWithSnapIndex(lazyListSnapLayout, decayAnimationSpec2, spring$default, flingBoundFn, $composer, i3, 0);
        $composer.endReplaceableGroup();
        return rememberSnapperFlingBehaviorWithSnapIndex;
    }
}
