package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public class ParameterState implements StrategyProvider {
    public static final int $stable = 8;
    @NonNull2
    public final ParameterProvider state;

    public ParameterState(@NonNull2 ParameterProvider parameterProvider) {
        this.state = parameterProvider;
    }

    /**
     * In force while the chosen export parameters remove the watermark. Reads the provider's
     * current parameter on every call; nothing is cached here.
     */
    @Override
    public boolean isActive() {
        return getState().parameter().getRemoveWatermark();
    }

    @NonNull2
    public ParameterProvider getState() {
        return this.state;
    }
}
