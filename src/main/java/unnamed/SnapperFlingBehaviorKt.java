/*
 * Composable helpers that build and remember a SnapperFlingBehavior for a LayoutItem. An omitted
 * decay spec falls back to a remembered spline decay, and an omitted spring spec falls back to the
 * spec from ScrollDefaults. The resolved arguments then act as keys for a remembered value, so a
 * new behavior is built only on first composition or when a key changes.
 * rememberSnapperFlingBehavior resolves its own defaults and delegates to the snap-index variant
 * with the fling-bound function from ScrollDefaults.
 */
package unnamed;

import androidx.compose.animation.SplineBasedFloatDecayAnimationSpec_androidKt;
import androidx.compose.animation.core.AnimationSpec;
import androidx.compose.animation.core.DecayAnimationSpec;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;

import dev.chrisbanes.snapper.SnapperFlingBehavior;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.Nullable;

public final class SnapperFlingBehaviorKt {
    /**
     * In defaults, 2, 4 and 8 mark decay, spring and maximumFlingDistance as omitted; an omitted
     * distance becomes the unbounded distance from ScrollDefaults.
     */
    @NonNull2
    @kotlin.Deprecated(message = "The maximumFlingDistance parameter has been replaced with snapIndex")
    @Composable
    @ExperimentalSnapper
    public static final SnapperFlingBehavior rememberSnapperFlingBehaviorWithMaxFlingDistance(@NonNull2 LayoutItem layoutItem, @Nullable DecayAnimationSpec<Float> decayAnimationSpec, @Nullable AnimationSpec<Float> springAnimationSpec, @Nullable Function1<? super LayoutItem, Float> maximumFlingDistance, @Nullable Composer composer, int changed, int defaults) {
        composer.startReplaceableGroup(799422418);
        int index = 0;
        if ((defaults & 2) != 0) {
            // rememberSplineBasedDecay is itself composable, so it runs inside this function's
            // replaceable group.
            decayAnimationSpec = SplineBasedFloatDecayAnimationSpec_androidKt.rememberSplineBasedDecay(composer, 0);
        }
        if ((defaults & 4) != 0) {
            springAnimationSpec = ScrollDefaults.INSTANCE.getDefaultSpec();
        }
        if ((defaults & 8) != 0) {
            maximumFlingDistance = ScrollDefaults.INSTANCE.getUnboundedDistance();
        }
        Object[] keys = {layoutItem, decayAnimationSpec, springAnimationSpec, maximumFlingDistance};
        composer.startReplaceableGroup(-568225417);
        boolean invalid = false;
        // The |= operator does not short-circuit, so all four keys are compared and stored on
        // every pass, even after one has already changed. Stopping early would leave the stored
        // values of later keys out of date.
        for (; index < 4; index++) {
            invalid |= composer.changed(keys[index]);
        }
        Object remembered = composer.rememberedValue();
        // The Empty sentinel means nothing has been remembered yet, which happens on the first
        // composition of this group.
        if (invalid || remembered == Composer.Companion.getEmpty()) {
            remembered = new SnapperFlingBehavior(layoutItem, decayAnimationSpec, springAnimationSpec, maximumFlingDistance);
            composer.updateRememberedValue(remembered);
        }
        composer.endReplaceableGroup();
        // The cast holds because only SnapperFlingBehavior instances are ever stored in this slot.
        SnapperFlingBehavior snapperFlingBehavior = (SnapperFlingBehavior) remembered;
        composer.endReplaceableGroup();
        return snapperFlingBehavior;
    }

    @NonNull2
    @Composable
    @ExperimentalSnapper
    public static final SnapperFlingBehavior rememberSnapperFlingBehavior(@NonNull2 LayoutItem layoutItem, @Nullable DecayAnimationSpec<Float> decayAnimationSpec, @Nullable AnimationSpec<Float> springAnimationSpec, @Nullable Composer composer, int changed, int defaults) {
        // Defaults 0 is passed because both specs are resolved here. changed & 0xe keeps only
        // layoutItem's field, and 0x240 adds fixed bits in the fields of the second and third
        // arguments.
        composer.startReplaceableGroup(861223295);
        SnapperFlingBehavior snapperFlingBehavior = rememberSnapperFlingBehaviorWithSnapIndex(layoutItem,
                (defaults & 2) != 0 ? SplineBasedFloatDecayAnimationSpec_androidKt.rememberSplineBasedDecay(composer, 0)
                : decayAnimationSpec, (defaults & 4) != 0 ? ScrollDefaults.INSTANCE.getDefaultSpec() : springAnimationSpec,
                ScrollDefaults.INSTANCE.getFlingBoundFn(), composer, changed & 0xe | 0x240, 0);
        composer.endReplaceableGroup();
        return snapperFlingBehavior;
    }

    @NonNull2
    @ExperimentalSnapper
    @Composable
    public static final SnapperFlingBehavior rememberSnapperFlingBehaviorWithSnapIndex(@NonNull2 LayoutItem layoutItem, @Nullable DecayAnimationSpec<Float> decayAnimationSpec, @Nullable AnimationSpec<Float> springAnimationSpec, @NonNull2 Function3<? super LayoutItem, ? super Integer, ? super Integer, Integer> snapIndex, @Nullable Composer composer, int changed, int defaults) {
        // Same flow as the distance variant, with snapIndex taking the distance function's place
        // as the fourth key.
        composer.startReplaceableGroup(1638456080);
        int index = 0;
        if ((defaults & 2) != 0) {
            decayAnimationSpec = SplineBasedFloatDecayAnimationSpec_androidKt.rememberSplineBasedDecay(composer, 0);
        }
        if ((defaults & 4) != 0) {
            springAnimationSpec = ScrollDefaults.INSTANCE.getDefaultSpec();
        }
        // snapIndex is a key, so passing a different function rebuilds the behavior.
        Object[] keys = {layoutItem, decayAnimationSpec, springAnimationSpec, snapIndex};
        composer.startReplaceableGroup(-568225417);
        boolean invalid = false;
        for (; index < 4; index++) {
            invalid |= composer.changed(keys[index]);
        }
        Object remembered = composer.rememberedValue();
        if (invalid || remembered == Composer.Companion.getEmpty()) {
            remembered = new SnapperFlingBehavior(layoutItem, decayAnimationSpec, springAnimationSpec, snapIndex);
            composer.updateRememberedValue(remembered);
        }
        composer.endReplaceableGroup();
        SnapperFlingBehavior snapperFlingBehavior = (SnapperFlingBehavior) remembered;
        composer.endReplaceableGroup();
        return snapperFlingBehavior;
    }
}
