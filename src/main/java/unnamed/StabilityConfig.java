/*
 * A holder class with a single constant, STABILITY_VERSION, set to 0.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class StabilityConfig {
    public static final int STABILITY_VERSION = 0;
}
