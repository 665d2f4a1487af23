/*
 * A StrategyProvider that is active when the content reported by its ParameterProvider is larger
 * than maxSize on either axis. It holds no other state, so the answer follows the provider's
 * current values.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.internal.Intrinsics;

@StabilityInferred(parameters = 0)
public final class SizeLimitCheck implements StrategyProvider {
    public static final int $stable = 8;

    @NonNull
    public final ParameterProvider spec;

    public final int maxSize;

    /**
     * The parameter is fetched from spec anew on every isActive call.
     */
    public SizeLimitCheck(int maxSize, @NonNull ParameterProvider parameterProvider) {
        Intrinsics.checkNotNullParameter(parameterProvider, "spec");
        this.maxSize = maxSize;
        this.spec = parameterProvider;
    }

    // 是否有一边超过 maxSize 个像素
    @Override
    public boolean isActive() {
        ContentScope parameter = getSpec().parameter();
        // The comparison is strict: with maxSize 1024, a 1024 by 1024 image stays inactive, while
        // 1025 by 10 activates.
        return parameter.getWidth() > this.maxSize || parameter.getHeight() > this.maxSize;
    }

    @NonNull
    public ParameterProvider getSpec() {
        return this.spec;
    }
}
