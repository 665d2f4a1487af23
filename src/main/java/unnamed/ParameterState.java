package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public class ParameterState implements SizeLimit {
    public static final int $stable = 8;
    @NonNull2
    public final ParameterProvider state;

    public ParameterState(@NonNull2 ParameterProvider parameterProvider) {
        this.state = parameterProvider;
    }

    /**
     * Reads the provider's current parameter on every call; nothing is cached here.
     */
    @Override
    public boolean isEnabled() {
        return getState().parameter().isEnabled();
    }

    @Override
    @NonNull2
    public ParameterProvider getState() {
        return this.state;
    }
}
