/*
 * String keys for slimming parameters: strength values for body, leg, waist, shoulder and hip,
 * plus head and leg slim, clear, orientation and debug. The keys are case-sensitive; all but
 * "clearSlim" start with a capital. INSTANCE holds no state.
 */
package unnamed;

public final class SlimParamKeys {

    @NonNull2
    public static final String bodySlimStrength = "BodySlimStrength";

    @NonNull2
    public static final String legSlimStrength = "LegSlimStrength";

    @NonNull2
    public static final String waistSlimStrength = "WaistSlimStrength";

    @NonNull2
    public static final String shoulderSlimStrength = "ShoulderSlimStrength";

    @NonNull2
    public static final String hipSlimStrength = "HipSlimStrength";

    @NonNull2
    public static final String headSlim = "HeadSlim";

    @NonNull2
    public static final String legSlim = "LegSlim";

    /**
     * Lower-case first letter, unlike the other keys; lookups must use it exactly as written.
     */
    @NonNull2
    public static final String clearSlim = "clearSlim";

    @NonNull2
    public static final String orientation = "Orientation";

    @NonNull2
    public static final String debug = "Debug";

    public static final SlimParamKeys INSTANCE = new SlimParamKeys();
}
