/*
 * Static factories that build default instances of several config and state types, each call
 * returning a new object built from fixed arguments.
 */
package unnamed;

import kotlin.jvm.JvmStatic;

public final class DefaultsFactory {
    @NonNull2
    public static final DefaultsFactory INSTANCE = new DefaultsFactory();


    @JvmStatic
    @NonNull2
    public static final BodyShapingConfig createDefaultParams() {
        // Every float argument is zero and the leading flag is false; a new object is built on
        // every call.
        return new BodyShapingConfig(false, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0x7fff, null);
    }

    @JvmStatic
    @NonNull2
    public static final GpuRenderer createEmptyState() {
        // Passes 1 and null as given; each call builds a new renderer.
        return new GpuRenderer(null, 1, null);
    }

    @JvmStatic
    @NonNull2
    public static final PoseDetector createConfig(@NonNull2 PoseDetector.Outcome outcome) {

        // The next four parameters take their defaults.
        return new PoseDetector(outcome);
    }

    /**
     * Same as createConfig, but the caller also fixes the index.
     */
    @JvmStatic
    @NonNull2
    public static final PoseDetector createConfigWithIndex(@NonNull2 PoseDetector.Outcome outcome, int index) {

        // The three floats take their defaults.
        return new PoseDetector(outcome, index);
    }

    @JvmStatic
    @NonNull2
    public static final ParamsRecord createDefaultRecord() {
        return new ParamsRecord();
    }
}
