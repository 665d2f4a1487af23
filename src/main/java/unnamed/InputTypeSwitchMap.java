/*
 * Both arrays are sized to the enum's value count and are filled the same way in the static block.
 * Image maps to 1, video maps to 2, and any other constant keeps the default 0.
 */
package unnamed;

// Case numbers of the external input types, indexed by ordinal
public final class InputTypeSwitchMap {
    public static final int[] TYPE_CASES = new int[ExternalInputType.values().length];
    public static final int[] TYPE_CASES_SECOND;

    static {
        ExternalInputType image = ExternalInputType.EXTERNAL_INPUT_TYPE_IMAGE;
        TYPE_CASES[image.ordinal()] = 1;
        ExternalInputType video = ExternalInputType.EXTERNAL_INPUT_TYPE_VIDEO;
        TYPE_CASES[video.ordinal()] = 2;
        // The second array is created here because it is final and has no initializer where it is
        // declared.
        TYPE_CASES_SECOND = new int[ExternalInputType.values().length];
        TYPE_CASES_SECOND[image.ordinal()] = 1;
        TYPE_CASES_SECOND[video.ordinal()] = 2;
    }
}
