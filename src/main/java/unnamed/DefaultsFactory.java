package unnamed;

import kotlin.jvm.JvmStatic;

public final class DefaultsFactory {
    @NonNull2
    public static final DefaultsFactory INSTANCE = new DefaultsFactory();


    @JvmStatic
    @NonNull2
    public static final BodyShapingConfig createDefaultParams() {
        // 0x7fff sets the low 15 bits, one per preceding argument, so every parameter takes its
        // declared Kotlin default.
        return new BodyShapingConfig(false, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0x7fff, null);
    }

    @JvmStatic
    @NonNull2
    public static final GpuRenderer createEmptyState() {
        return new GpuRenderer(null, 1, null);
    }

    @JvmStatic
    @NonNull2
    public static final PoseDetector createConfig(@NonNull2 PoseDetector.Outcome outcome) {

        // 0x1e leaves bit 0 clear, so outcome is used and the next four parameters take their
        // defaults.
        return new PoseDetector(outcome, 0, 0.0F, 0.0F, 0.0F, 0x1e, null);
    }

    @JvmStatic
    @NonNull2
    public static final PoseDetector createConfigWithIndex(@NonNull2 PoseDetector.Outcome outcome, int index) {

        // 0x1c leaves bits 0 and 1 clear, so outcome and index are used and the three floats take
        // their defaults.
        return new PoseDetector(outcome, index, 0.0F, 0.0F, 0.0F, 0x1c, null);
    }

    @JvmStatic
    @NonNull2
    public static final ParamsRecord createDefaultRecord() {
        return new ParamsRecord();
    }
}
