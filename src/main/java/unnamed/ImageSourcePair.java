/*
 * Immutable holder grouping two IntegerKeyframeAnimator sources, two AnimatableFloat values and an
 * ImageFallback. Every slot may be null, and each reference is fixed once the constructor runs.
 */
package unnamed;

import androidx.annotation.Nullable;

public class ImageSourcePair {
    @Nullable
    public final
    IntegerKeyframeAnimator firstSource;
    @Nullable
    public final IntegerKeyframeAnimator secondSource;
    @Nullable
    public final AnimatableFloat firstEncoder;
    @Nullable
    public final AnimatableFloat secondEncoder;
    @Nullable
    public final ImageFallback fallback;

    /**
     * Stores each argument as given, without null checks or copies, so any mix of null slots is
     * allowed.
     */
    public ImageSourcePair(@Nullable IntegerKeyframeAnimator firstSource, @Nullable IntegerKeyframeAnimator secondSource,
                           @Nullable AnimatableFloat firstEncoder, @Nullable AnimatableFloat secondEncoder,
                           @Nullable ImageFallback fallback) {
        this.firstSource = firstSource;
        this.secondSource = secondSource;
        this.firstEncoder = firstEncoder;
        this.secondEncoder = secondEncoder;
        this.fallback = fallback;
    }
}
